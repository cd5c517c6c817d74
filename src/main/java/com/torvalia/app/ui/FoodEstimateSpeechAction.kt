/*
 * Packages the food-estimate sheet's speech-input start as a no-argument callback. The constructor
 * captures the estimate state, context, both activity-result launchers, scope, notice, locale tag
 * and the listening and pending-start states. Each call forwards them to
 * foodEstimateRequestSpeechInput.
 */
package com.torvalia.app.ui

import android.content.Context
import android.content.Intent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

import com.torvalia.app.domain.AiNutritionEstimateState

import kotlinx.coroutines.CoroutineScope

/** 음식 추정 시트의 음성 입력 시작 동작. */
internal class FoodEstimateSpeechAction(
    private val state: AiNutritionEstimateState,
    private val context: Context,
    private val microphonePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val isListening: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val speechNotice: MutableState<String>,
    private val speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val speechLocaleTag: String,
    private val startListeningAfterPermission: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The same captured MutableState instances are passed on every call, so state is shared with
     * whoever created them rather than copied.
     */
    override fun invoke() {
        // Argument order must match the callee, because isListening and
        // startListeningAfterPermission are both MutableState<Boolean> and swapping them would
        // still compile.
        foodEstimateRequestSpeechInput(
            state,
            context,
            microphonePermissionLauncher,
            isListening,
            scope,
            speechNotice,
            speechLauncher,
            speechLocaleTag,
            startListeningAfterPermission,
        )
    }
}
