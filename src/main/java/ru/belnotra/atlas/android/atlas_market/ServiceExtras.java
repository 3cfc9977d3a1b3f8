/*
 * Base for bundle-backed extras that share a design number and a Service. Subclasses call the
 * constructor to read both values and call containsExtras before building, so both keys must be
 * present.
 */
package ru.belnotra.atlas.android.atlas_market;

import android.os.Bundle;
import android.support.annotation.NonNull;

public abstract class ServiceExtras {
    private static final String EXTRA_DESIGN = "design";
    private static final String EXTRA_SERVICE_NAME = "extra_service_name";

    public int design;
    public Service service;

    ServiceExtras(@NonNull Bundle extras) {
        String serviceName = extras.getString(EXTRA_SERVICE_NAME);
        // service stays null when the key is absent, and valueOf throws IllegalArgumentException
        // for a name that matches no Service constant.
        if (serviceName != null) service = Service.valueOf(serviceName);
        design = extras.getInt(EXTRA_DESIGN, -1);
    }

    public static void put(@NonNull Bundle extras, int design, @NonNull Service service) {
        extras.putInt(EXTRA_DESIGN, design);
        extras.putString(EXTRA_SERVICE_NAME, service.name());
    }

    static boolean containsExtras(@NonNull Bundle data) {
        boolean b = data.containsKey(EXTRA_DESIGN);
        b &= data.containsKey(EXTRA_SERVICE_NAME);
        return b;
    }
}
