package io.fabric.sdk.android;

/**
 * Stand-in for io.fabric.sdk.android.Kit (Fabric, not served): a kit Fabric.with starts.
 */
public abstract class Kit {
    protected abstract void onStart();
}
