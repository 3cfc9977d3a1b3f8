/*
 * Lets callers narrow a seed Query by deck and game difficulty.
 */
package ru.belnotra.atlas.android.firebase.firestore

import com.google.firebase.firestore.Query

interface SeedFilters {
    fun create(query: Query, deckDifficulty: Int, difficulty: Int): Query
}
