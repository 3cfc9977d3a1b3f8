package com.google.android.gms.ads;

/**
 * Stand-in for com.google.android.gms.ads.AdSize (play-services-ads, see MobileAds).
 */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
