/*
 * Starts speech input for the measurement text-input dialog as a no-argument callback. Unlike the
 * food-estimate action it carries no estimate state, and it passes the context, launchers, scope,
 * notice, locale tag and the listening and pending-start states to
 * healthTextInputRequestSpeechInput.
 */
package com.torvalia.app.ui

import android.content.Context
import android.content.Intent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/** 실측 텍스트 입력 다이얼로그의 음성 입력 시작 동작. */
internal class HealthTextInputSpeechAction(
    private val context: Context,
    private val microphonePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val isListening: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val notice: MutableState<String>,
    private val speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val speechLocaleTag: String,
    private val startListeningAfterPermission: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Keep this order in line with the callee's parameters, because the two
        // MutableState<Boolean> values share a type and a swap would still compile.
        healthTextInputRequestSpeechInput(
            context,
            microphonePermissionLauncher,
            isListening,
            scope,
            notice,
            speechLauncher,
            speechLocaleTag,
            startListeningAfterPermission,
        )
    }
}
