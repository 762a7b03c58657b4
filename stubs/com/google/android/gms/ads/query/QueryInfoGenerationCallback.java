// Stand-in for the Google Mobile Ads SDK's query callback (the ad service can't be had here).
package com.google.android.gms.ads.query;

public abstract class QueryInfoGenerationCallback {
    public abstract void onSuccess(QueryInfo queryInfo);

    public void onFailure(String message) {}
}
