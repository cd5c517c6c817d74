/*
 * Awaits playback of a spoken cue, picks a status message by success and language, and writes it
 * into shared Compose state that the UI can read.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.data.AppSettings

// Plays the spoken instruction and reports the outcome in the selected language.
suspend fun playInstruction(
    controller: SettingsSpeechController,
    spokenInstruction: String,
    settings: AppSettings,
    language: AppLanguage,
    speechStatus: MutableState<String>
) {
    // Suspends until playback reports a result; false selects the unavailable-guidance message.
    val played = controller.playCue(spokenInstruction, settings)
    val message = if (played) {
        // Any language other than ENGLISH falls through to the else text.
        when (language) {
            AppLanguage.ENGLISH -> "Playing English guidance"
            else -> "در حال پخش راهنمای فارسی"
        }
    } else {
        when (language) {
            AppLanguage.ENGLISH -> "English guidance is unavailable; check sound settings and connectivity."
            else -> "صدای فارسی آماده نشد؛ تنظیمات صدا و اتصال را بررسی کنید."
        }
    }
    speechStatus.value = message
}
