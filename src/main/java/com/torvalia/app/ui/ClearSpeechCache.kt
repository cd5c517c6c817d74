/*
 * Clears the coach speech cache through the controller, then re-reads the cue library status for
 * the program's language, and writes both results and a confirmation message into Compose state.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState

import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.data.AppSettings

internal suspend fun clearSpeechCache(
    speechController: SettingsSpeechController,
    program: WeeklyProgram,
    settings: AppSettings,
    cacheSnapshot: MutableState<SpeechCacheSnapshot>,
    cueLibraryStatus: MutableState<SpeechCueLibraryStatus>,
    actionMessage: MutableState<String>
) {
    cacheSnapshot.value = speechController.clearCache()
    // Runs after clearCache so the reported status reflects the emptied cache.
    cueLibraryStatus.value = speechController.cueLibraryStatus(program, settings.language)
    actionMessage.value = "کش صدای مربی پاک شد؛ صداهای شخصی باقی ماندند."
}
