/*
 * Content services an item belongs to, stored in bundles by constant name.
 */
package ru.belnotra.atlas.android.atlas_market;

public enum Service {
    backgrounds,
    decks,
    catalog,
    values,
    xml;
}
