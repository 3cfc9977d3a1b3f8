package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for com.google.android.gms.common.GoogleApiAvailability (play-services-base; left out so
 * its classes don't clash with the sign-in stand-ins): the Google Play services stand-ins are
 * always available, so there is no error to show.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        return false;
    }
}
