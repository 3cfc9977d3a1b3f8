package com.google.android.gms.common.api;

/**
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient (play-services-base, see
 * GoogleApiAvailability): only named by the app's legacy snapshot method, which nothing calls.
 */
public abstract class GoogleApiClient {
}
