/*
 * Counts of cached speech files and their total bytes, zero by default.
 */
package com.torvalia.app.ui

data class SpeechCacheSnapshot(
    val fileCount: Int = 0,
    val byteCount: Long = 0L
)
