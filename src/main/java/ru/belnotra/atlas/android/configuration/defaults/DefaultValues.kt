/*
 * Base fallback table that subclasses override by key: with no override, every key gets false, 0,
 * a two-element zero LongArray or null.
 */
package ru.belnotra.atlas.android.configuration.defaults

open class DefaultValues {
    open fun defaultBool(key : String) : Boolean = false

    open fun defaultLong(key : String) : Long = 0

    open fun defaultLongArray(key : String) : LongArray? = LongArray(2){0}

    open fun defaultString(key : String) : String? = null

}
