package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for io.fabric.sdk.android.Fabric (not served): starts the given kits; the latest start
 * of a kind wins.
 */
public class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        // Each call starts its kits again, unlike Fabric, which initialises once and ignores the
        // kits of later calls.
        for (Kit kit : kits) kit.onStart();
        return new Fabric();
    }
}
