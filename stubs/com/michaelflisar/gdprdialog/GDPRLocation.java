package com.michaelflisar.gdprdialog;

/**
 * Stand-in for com.michaelflisar.gdprdialog.GDPRLocation (gdprdialog, see GDPR).
 */
public enum GDPRLocation {
    UNDEFINED,
    IN_EAA,
    NOT_IN_EAA
}
