/*
 * Asks the speech controller to play a text cue with the given settings and reports in Compose
 * state whether playback started.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState

import com.torvalia.app.data.AppSettings

internal suspend fun playSpeechCue(
    speechController: SettingsSpeechController,
    text: String,
    settings: AppSettings,
    actionMessage: MutableState<String>
) {
    val played = speechController.playCue(text, settings)
    actionMessage.value = if (played) "در حال پخش پیام." else "صدای این پیام آماده نشد."
}
