package com.google.android.gms.ads;

/**
 * Stand-in for com.google.android.gms.ads.AdListener (play-services-ads, served only in versions
 * that don't fit: see MobileAds).
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
