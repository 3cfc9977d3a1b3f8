/*
 * Declares ConfigTools with no members and an empty companion object that can receive companion
 * extension functions.
 */
package ru.belnotra.atlas.android.configuration

class ConfigTools {
    companion object
}
