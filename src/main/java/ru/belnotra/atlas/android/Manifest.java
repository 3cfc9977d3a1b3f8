/*
 * Publishes one custom permission name as a string constant inside a nested permission class.
 */
package ru.belnotra.atlas.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.izhgames.tuzik.android.permission.C2D_MESSAGE";
    }
}
