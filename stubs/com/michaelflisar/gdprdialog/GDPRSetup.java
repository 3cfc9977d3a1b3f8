package com.michaelflisar.gdprdialog;

/**
 * Stand-in for com.michaelflisar.gdprdialog.GDPRSetup (gdprdialog, see GDPR). The stand-in has no
 * network, so the AdMob ad networks of the publisher ids are not loaded.
 */
public class GDPRSetup {
    private final GDPRNetwork[] networks;
    private String privacyPolicy;
    private GDPRLocationCheck[] locationChecks = {};
    private boolean forceSelection;

    public GDPRSetup(GDPRNetwork... networks) {
        this.networks = networks;
    }

    public GDPRSetup withPrivacyPolicy(String link) {
        privacyPolicy = link;
        return this;
    }

    public GDPRSetup withCheckRequestLocation(GDPRLocationCheck... checks) {
        locationChecks = checks;
        return this;
    }

    public GDPRSetup withLoadAdMobNetworks(String... publisherIds) {
        return this;
    }

    public GDPRSetup withForceSelection(boolean forceSelection) {
        this.forceSelection = forceSelection;
        return this;
    }

    String getNetworkNames() {
        StringBuilder names = new StringBuilder();
        for (GDPRNetwork network : networks) {
            if (names.length() > 0) names.append(", ");
            names.append(network.getName());
        }
        return names.toString();
    }

    String getPrivacyPolicy() {
        return privacyPolicy;
    }

    boolean checkRequestLocation() {
        return locationChecks.length > 0;
    }

    boolean isForceSelection() {
        return forceSelection;
    }
}
