package ru.belnotra.atlas.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.izhgames.tuzik.android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "Atlas_release";
    public static final int VERSION_CODE = 15145327;
    public static final String VERSION_NAME = "5.327";
}
