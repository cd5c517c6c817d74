/*
 * Pairs a cue library status with a count of cues that were unavailable.
 */
package com.torvalia.app.ui

data class SpeechCuePreloadResult(
    val status: SpeechCueLibraryStatus,
    val unavailable: Int,
)
