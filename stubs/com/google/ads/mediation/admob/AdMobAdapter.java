package com.google.ads.mediation.admob;

/**
 * Stand-in for com.google.ads.mediation.admob.AdMobAdapter (play-services-ads, see
 * com.google.android.gms.ads.MobileAds): names the network that an ad request's extras are for.
 */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
