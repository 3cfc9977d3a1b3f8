package com.michaelflisar.gdprdialog;

/**
 * Stand-in for com.michaelflisar.gdprdialog.GDPRLocationCheck (gdprdialog, see GDPR): the stand-in
 * tells the location from the device's locale only.
 */
public enum GDPRLocationCheck {
    LOCALE;

    public static final GDPRLocationCheck[] DEFAULT = {LOCALE};
}
