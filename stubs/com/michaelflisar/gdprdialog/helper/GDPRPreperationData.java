package com.michaelflisar.gdprdialog.helper;

import com.michaelflisar.gdprdialog.GDPRLocation;

/**
 * Stand-in for com.michaelflisar.gdprdialog.helper.GDPRPreperationData (gdprdialog, see
 * com.michaelflisar.gdprdialog.GDPR): what the location check found.
 */
public class GDPRPreperationData {
    private final GDPRLocation location;

    public GDPRPreperationData() {
        this(GDPRLocation.UNDEFINED);
    }

    public GDPRPreperationData(GDPRLocation location) {
        this.location = location;
    }

    public GDPRLocation getLocation() {
        return location;
    }
}
