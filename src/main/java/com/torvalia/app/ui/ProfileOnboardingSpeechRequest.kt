/*
 * Bundles what a speech request needs into one no-argument function, so a handler can be passed a
 * single object. Calling it forwards each held value, unchanged and by name, to
 * requestSpeechInput. canAnswer and the locale tag are fixed when the object is built, so later
 * changes need a new instance. The MutableState objects are shared by reference, so writes to them
 * show up for whoever created them.
 */
package com.torvalia.app.ui

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

private class ProfileOnboardingSpeechRequest(
    private val canAnswer: Boolean,
    private val context: Context,
    private val microphonePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val isListening: MutableState<Boolean>,
    private val speechLocaleTag: String,
    private val speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val speechNotice: MutableState<String>,
    private val startListeningAfterPermission: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        requestSpeechInput(
            canAnswer = canAnswer,
            context = context,
            microphonePermissionLauncher = microphonePermissionLauncher,
            isListening = isListening,
            speechLocaleTag = speechLocaleTag,
            speechLauncher = speechLauncher,
            speechNotice = speechNotice,
            startListeningAfterPermission = startListeningAfterPermission,
        )
    }
}
