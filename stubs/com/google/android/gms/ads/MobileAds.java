package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK (play-services-ads: 8.4.0 lacks setAppMuted, 19.x needs
 * AndroidX, the versions between are not served): no ad is ever served, so the game goes on at
 * once.
 */
public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    public static void setAppMuted(boolean muted) {
    }

    public static void setAppVolume(float volume) {
    }
}
