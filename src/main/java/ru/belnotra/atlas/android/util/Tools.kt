/*
 * Turns a nullable LongArray into JSON array text, and returns null for null.
 */
package ru.belnotra.atlas.android.util

import org.json.JSONArray

fun longArrayToJson(value: LongArray?): String? {
    if (value != null) {
        val jsonArray = JSONArray()
        // Each element is put at its own index, so [3, 7] gives "[3,7]".
        value.forEachIndexed { index, e ->
            jsonArray.put(index, e)
        }
        return jsonArray.toString()
    } else return null
}
