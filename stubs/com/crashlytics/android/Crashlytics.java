/*
 * In this stub exceptions and messages only reach the Android log, after onStart and unless the
 * core is disabled; the real kit records them for its crash reports.
 */
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics, not served): once started
 * through Fabric.with, and unless its core is disabled, reports are written to the Android log.
 */
public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static volatile Crashlytics sStarted;
    private final CrashlyticsCore core;

    public Crashlytics() {
        this(new CrashlyticsCore.Builder().build());
    }

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    protected void onStart() {
        sStarted = this;
    }

    private static boolean isReporting() {
        Crashlytics started = sStarted;
        return started != null && !started.core.isDisabled();
    }

    public static void logException(Throwable throwable) {
        if (isReporting()) Log.e(TAG, "logException", throwable);
    }

    public static void log(String msg) {
        if (isReporting()) Log.i(TAG, msg);
    }

    public static class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
