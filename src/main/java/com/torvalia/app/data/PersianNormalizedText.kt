package com.torvalia.app.data

/**
 * Plain data class holding both fields; equality and copy compare both.
 */
internal data class PersianNormalizedText(
    val text: String,
    val originalOffsets: List<Int>
)
