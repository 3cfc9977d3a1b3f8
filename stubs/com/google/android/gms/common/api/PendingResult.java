package com.google.android.gms.common.api;

/**
 * Stand-in for com.google.android.gms.common.api.PendingResult (play-services-base, see
 * GoogleApiAvailability).
 */
public abstract class PendingResult<R extends Result> {
    public abstract R await();
}
