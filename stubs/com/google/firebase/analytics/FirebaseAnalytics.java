package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics for Firebase (firebase-analytics, served only in AndroidX-era
 * versions): nothing is collected, so its calls do nothing.
 */
public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Ignored here, unlike Firebase Analytics, which keeps the setting.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
    }

    public void resetAnalyticsData() {
    }
}
