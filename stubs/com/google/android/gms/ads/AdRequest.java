// Stand-in for the Google Mobile Ads SDK's ad request (the ad service can't be had here): it
// carries nothing but an id that tells requests apart.
package com.google.android.gms.ads;

import java.util.concurrent.atomic.AtomicInteger;

public final class AdRequest {
    private static final AtomicInteger COUNT = new AtomicInteger();
    private final int id = COUNT.incrementAndGet();

    @Override
    public String toString() {
        return "request" + id;
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
