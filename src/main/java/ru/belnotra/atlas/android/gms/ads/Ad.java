/*
 * Contract for an ad unit driven by its host: lifecycle and network callbacks, orientation-aware
 * creation, configuration changes and placement-based showing.
 */
package ru.belnotra.atlas.android.gms.ads;

import android.content.res.Configuration;
import android.support.annotation.NonNull;

public interface Ad {
    boolean show(@NonNull String placement, int mInitOrientation, Runnable postAction);
    void create(int orientation);
    void onPause();
    void onResume();
    void onDestroy();
    void onNetConnected();
    void onNetNotAvailable();
    void onCreate();
    void updateConfiguration(Configuration cfg);
}
