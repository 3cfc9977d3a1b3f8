package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for com.google.android.gms.ads.AdActivity (play-services-ads, see MobileAds), which the
 * manifest declares: no ad is ever shown, so it closes at once.
 */
public final class AdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
