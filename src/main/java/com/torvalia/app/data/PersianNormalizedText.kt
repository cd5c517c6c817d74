/*
 * Holds a text string together with a list of integer offsets.
 */
package com.torvalia.app.data

data class PersianNormalizedText(
    val text: String,
    val originalOffsets: List<Int>
)
