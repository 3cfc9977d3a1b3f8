package com.michaelflisar.gdprdialog;

/**
 * Stand-in for com.michaelflisar.gdprdialog.GDPRNetwork (gdprdialog, see GDPR): a service that the
 * consent is asked for.
 */
public class GDPRNetwork {
    private final String name;

    GDPRNetwork(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
