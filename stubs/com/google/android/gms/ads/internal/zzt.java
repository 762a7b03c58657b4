// Stand-in for the Google Mobile Ads SDK's internal clock, which no served package has:
// zzk().a() is the current time in milliseconds.
package com.google.android.gms.ads.internal;

public final class zzt {
    private static final zzt INSTANCE = new zzt();

    public static zzt zzk() {
        return INSTANCE;
    }

    public long a() {
        return System.currentTimeMillis();
    }
}
