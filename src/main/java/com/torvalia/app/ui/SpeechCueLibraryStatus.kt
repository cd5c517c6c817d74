/*
 * Counts total and cached speech cues; missing never drops below zero.
 */
package com.torvalia.app.ui

data class SpeechCueLibraryStatus(
    val total: Int = 0,
    val cached: Int = 0,
) {
    val missing: Int get() = (total - cached).coerceAtLeast(0)
}
