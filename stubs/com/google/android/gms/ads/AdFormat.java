// Stand-in for the Google Mobile Ads SDK's ad formats (the ad service can't be had here).
package com.google.android.gms.ads;

public enum AdFormat { BANNER, INTERSTITIAL, REWARDED, APP_OPEN_AD, UNKNOWN }
