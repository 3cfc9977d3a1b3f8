/*
 * Supplies app-wide settings read from Android resources: a Play services availability check gated
 * by a build flag, the web client ID string, and the lists of remote config keys to read as long
 * and as boolean values. The resources handle is captured once in the constructor and reused by
 * the string getter.
 */
package ru.belnotra.atlas.android.customization;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.google.android.gms.common.GoogleApiAvailability;

import ru.belnotra.atlas.android.R;

public class Customization {

    public static final int START_OFFSET_MOVE = 80;
    public static final int START_OFFSET_DIALING = 80;

    private Resources res;

    public Customization(@NonNull Context context) {
        res = context.getResources();
    }

    /**
     * Returns -1 without querying Play services when the boolean resource is false; otherwise
     * returns the status code GoogleApiAvailability reports for the application context.
     */
    public int isSupportGooglePlayServices(@NonNull Context context) {
        Context applicationContext = context.getApplicationContext();
        if (!applicationContext.getResources().getBoolean(R.bool.support_google_play_services)) {
            // Play services are disabled for this build
            return -1;
        }

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        return apiAvailability.isGooglePlayServicesAvailable(applicationContext);
    }

    public String defaultWebClientId() {
        return res.getString(R.string.default_web_client_id);
    }



    public String[] getGlobalConfigKeysToLong() {

        return new String[0];
    }

    public String[] getGlobalConfigKeysToBool() {

        return new String[] {
                "keyAdEnabled",
                "keyAdMobBannerEnabled",
                "keyAdMobInterstitialEnabled"
        };
    }
}
