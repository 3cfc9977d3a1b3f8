package com.michaelflisar.gdprdialog;

/**
 * Stand-in for com.michaelflisar.gdprdialog.GDPRDefinitions (gdprdialog, see GDPR).
 */
public final class GDPRDefinitions {
    /**
     * Each network here holds only a display name, unlike the library's definitions, which also
     * carry a link to the service's privacy policy.
     */
    public static final GDPRNetwork ADMOB = new GDPRNetwork("AdMob");
    public static final GDPRNetwork FIREBASE_DATABASE = new GDPRNetwork("Firebase Database");
    public static final GDPRNetwork FABRIC_CRASHLYTICS = new GDPRNetwork("Crashlytics");
    public static final GDPRNetwork FIREBASE_ANALYTICS = new GDPRNetwork("Firebase Analytics");

    private GDPRDefinitions() {
    }
}
