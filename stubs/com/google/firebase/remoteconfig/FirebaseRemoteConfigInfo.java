package com.google.firebase.remoteconfig;

/**
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo (firebase-config, not
 * served).
 */
public class FirebaseRemoteConfigInfo {
    /**
     * Holds only the settings; the real info also reports fetch time and status.
     */
    private final FirebaseRemoteConfigSettings settings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return settings;
    }
}
