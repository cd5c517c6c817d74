/*
 * Wraps one CoachSpeechCache, CoachSpeechPlayer and PersonalVoiceRecorder for the settings screen,
 * and gates cue playback and library downloads on the settings flags. Starting a recording and
 * clearing the cache both stop playback first. Release cancels any recording and frees the player,
 * and SettingsSpeechControllerDisposable calls it when its effect is disposed.
 */
package com.torvalia.app.ui

import android.content.Context
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.data.AppSettings
import com.torvalia.app.model.WeeklyProgram

/**
 * Settings-screen bridge to the coach speech cache, the speech player and the personal voice recorder.
 */
class SettingsSpeechController(context: Context) {
    private val cache = CoachSpeechCache(context)
    private val player = CoachSpeechPlayer()
    private val recorder = PersonalVoiceRecorder(context)

    fun isConfigured(): Boolean = cache.isConfigured()

    fun hasPersonalVoice(text: String, language: AppLanguage): Boolean =
        cache.hasPersonalVoice(text, language)

    suspend fun playCue(text: String, settings: AppSettings): Boolean {
        // Returns false without touching the cache when voice guidance is off. A null cue file
        // from the cache also gives false, so true means player.play was called.
        if (!settings.voiceGuidanceEnabled) return false
        val file = cache.cueFile(
            text,
            settings.wifiOnlyForAiAudio,
            settings.language,
            settings.aiFeaturesEnabled
        ) ?: return false
        player.play(file, settings.speechSpeed.multiplier)
        return true
    }

    fun startRecording(text: String, language: AppLanguage): Boolean {
        player.stop()
        return recorder.start(text, language)
    }

    fun stopRecording(): Boolean = recorder.stop()

    fun cancelRecording() {
        recorder.cancel()
    }

    fun deletePersonalVoice(text: String, language: AppLanguage) {
        cache.deletePersonalVoice(text, language)
    }

    suspend fun cueLibraryStatus(
        program: WeeklyProgram? = null,
        language: AppLanguage = AppLanguage.PERSIAN
    ): SpeechCueLibraryStatus {
        // With no program, the whole cue library is checked; otherwise only the cues from
        // cuesForProgram are checked.
        val cues = program?.let(CoachSpeechCueLibrary::cuesForProgram)
            ?: CoachSpeechCueLibrary.all
        return cache.libraryStatus(cues, language)
    }

    suspend fun downloadCueLibrary(
        settings: AppSettings,
        program: WeeklyProgram? = null,
        onProgress: (completed: Int, total: Int) -> Unit
    ): SpeechCuePreloadResult {
        val cues = program?.let(CoachSpeechCueLibrary::cuesForProgram)
            ?: CoachSpeechCueLibrary.all
        // The cache preloads only when both AI features and voice guidance are on. Otherwise the
        // current status is returned with the cue count, preloadLibrary is not called, and
        // onProgress never fires.
        return if (settings.aiFeaturesEnabled && settings.voiceGuidanceEnabled) {
            cache.preloadLibrary(
                cues,
                settings.wifiOnlyForAiAudio,
                settings.language,
                onProgress
            )
        } else {
            SpeechCuePreloadResult(
                cache.libraryStatus(cues, settings.language),
                cues.size
            )
        }
    }

    suspend fun snapshot(): SpeechCacheSnapshot = cache.snapshot()

    suspend fun clearCache(): SpeechCacheSnapshot {
        player.stop()
        return cache.clear()
    }

    fun release() {
        recorder.cancel()
        player.release()
    }
}
