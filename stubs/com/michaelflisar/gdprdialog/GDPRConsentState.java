package com.michaelflisar.gdprdialog;

/**
 * Stand-in for com.michaelflisar.gdprdialog.GDPRConsentState (gdprdialog, see GDPR).
 */
public class GDPRConsentState {
    private final GDPRConsent consent;

    GDPRConsentState(GDPRConsent consent) {
        this.consent = consent;
    }

    public GDPRConsent getConsent() {
        return consent;
    }
}
