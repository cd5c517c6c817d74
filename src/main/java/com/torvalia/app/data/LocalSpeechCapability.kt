package com.torvalia.app.data

/**
 * Availability facts about the installed Android recognizer. These values
 * deliberately keep "not advertised" (null) separate from "definitely
 * unsupported" (false).
 */
data class LocalSpeechCapability(
    val languageTag: String,
    val recognizerAvailable: Boolean,
    val languageSupported: Boolean?,
    val offlineRequested: Boolean = true,
    /**
     * Keep the offline request separate from a verified local-processing claim.
     */
    val localProcessingVerified: Boolean = false,
) {
    /**
     * Unknown language support (null) still counts as usable; only a missing recognizer or an
     * explicit false blocks it.
     */
    val usable: Boolean
        get() = recognizerAvailable && languageSupported != false
}
