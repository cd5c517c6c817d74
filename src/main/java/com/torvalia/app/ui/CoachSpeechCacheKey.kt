package com.torvalia.app.ui

import com.torvalia.app.data.AppLanguage
import java.security.MessageDigest

object CoachSpeechCacheKey {
    private const val VoiceProfile = "gpt-4o-mini-tts|alloy|0.95|fa-IR|v1"

    // SHA-256 hex of the voice profile (with the language's locale tag) plus the whitespace-normalized text.
    fun forText(text: String, language: AppLanguage = AppLanguage.PERSIAN): String {
        // Runs of whitespace collapse to one space, so "a  b " and "a b" share a key.
        val normalized = text.trim().replace(Regex("\\s+"), " ")
        // The "fa-IR" segment is swapped for the language's tag, so each language gets its own
        // key. Editing VoiceProfile changes every key.
        val material = VoiceProfile.replace("fa-IR", language.speechLocaleTag) + "|" + normalized
        return MessageDigest.getInstance("SHA-256")
            .digest(material.toByteArray(Charsets.UTF_8))
            .joinToString(separator = "") { byte -> "%02x".format(byte) }
    }
}
