// Stand-in for the Google Mobile Ads SDK's rewarded load callback (the ad service can't be had here).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

public abstract class RewardedAdLoadCallback {
    public abstract void onAdLoaded(RewardedAd ad);

    public void onAdFailedToLoad(AdError error) {}
}
