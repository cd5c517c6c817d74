/*
 * Wraps requestSpeechInput as a no-argument callback. It captures everything that call needs: the
 * UI state, the context, both activity launchers and the coroutine scope, plus the listening,
 * notice and start-after-permission states. Each call forwards every captured value unchanged, so
 * what starting speech input does is decided by requestSpeechInput.
 */
package com.torvalia.app.ui

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class SpeechInputStarter(
    private val state: AssistantChatUiState,
    private val context: Context,
    private val microphonePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val isListening: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val speechNotice: MutableState<String?>,
    private val speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val speechLocaleTag: String,
    private val startListeningAfterPermission: MutableState<Boolean>
) : () -> Unit {
    @Suppress("unused")
    override fun invoke() {
        // Named arguments matter here: isListening and startListeningAfterPermission are both
        // MutableState<Boolean>, so a positional swap would still compile.
        requestSpeechInput(
            state = state,
            context = context,
            microphonePermissionLauncher = microphonePermissionLauncher,
            isListening = isListening,
            scope = scope,
            speechNotice = speechNotice,
            speechLauncher = speechLauncher,
            speechLocaleTag = speechLocaleTag,
            startListeningAfterPermission = startListeningAfterPermission
        )
    }
}
