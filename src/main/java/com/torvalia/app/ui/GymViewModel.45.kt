package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.AiNutritionClient
import com.torvalia.app.data.AiWeeklyReviewClient
import com.torvalia.app.domain.AiHealthConnectContext
import com.torvalia.app.domain.AiNutritionEstimateState
import com.torvalia.app.domain.AiWeeklyReviewContextBuilder
import com.torvalia.app.domain.AiWeeklyReviewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GymViewModel(
    application: Application,
    private val aiNutritionClient: AiNutritionClient,
    private val aiWeeklyReviewClient: AiWeeklyReviewClient,
) : AndroidViewModel(application) {
    private val _uiState = MutableStateFlow(GymUiState())

    fun requestAiWeeklyReview() {
        val state = _uiState.value
        // Ready blocks a new request just as Loading does, so a review is fetched at most once
        // until the state moves away from Ready. Failed and Unavailable allow a retry.
        if (state.screen != AppScreen.PROGRESS ||
            state.aiWeeklyReview is AiWeeklyReviewState.Loading ||
            state.aiWeeklyReview is AiWeeklyReviewState.Ready
        ) {
            return
        }
        // The credit check runs before the settings, entitlement and configuration checks. Both
        // paths end in the same Unavailable state.
        if (!requirePositiveCreditForAi()) {
            _uiState.update { it.copy(aiWeeklyReview = AiWeeklyReviewState.Unavailable) }
            return
        }
        if (!state.settings.aiFeaturesEnabled || !hasAiEntitlement() || !aiWeeklyReviewClient.isConfigured()) {
            _uiState.update { it.copy(aiWeeklyReview = AiWeeklyReviewState.Unavailable) }
            return
        }
        // The request is built from the state read before launching. If building throws, the
        // review becomes Failed, Loading is never set and no coroutine starts.
        val request = runCatching {
            val snapshot = state.healthConnectSnapshot
            // Steps are only shared when Health Connect is enabled and has a reading for today.
            val healthConnectContext =
                if (snapshot != null && state.settings.healthConnectEnabled && snapshot.todaySteps != null) {
                    AiHealthConnectContext(snapshot.todaySteps, snapshot.lastSyncAtEpochMs)
                } else {
                    null
                }
            AiWeeklyReviewContextBuilder.build(
                state.program,
                state.history,
                state.fitnessProfile,
                System.currentTimeMillis(),
                healthConnectContext = healthConnectContext,
            )
        }.getOrElse {
            _uiState.update {
                it.copy(
                    aiWeeklyReview = AiWeeklyReviewState.Failed(
                        "\u0645\u0631\u0648\u0631 \u0647\u0641\u062a\u06af\u06cc \u0622\u0645\u0627\u062f\u0647 \u0646\u0634\u062f. \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f."
                    )
                )
            }
            return
        }
        // Loading is set before the launch, so a second call made while the fetch runs returns
        // early.
        _uiState.update { it.copy(aiWeeklyReview = AiWeeklyReviewState.Loading) }
        viewModelScope.launch {
            val result = runCatching {
                withContext(Dispatchers.IO) { aiWeeklyReviewClient.fetchWeeklyReview(request) }
            }
            // The result is only applied while the progress screen is still waiting for it.
            _uiState.update { current ->
                if (current.screen == AppScreen.PROGRESS && current.aiWeeklyReview is AiWeeklyReviewState.Loading) {
                    val error = result.exceptionOrNull()
                    if (error == null) {
                        current.copy(aiWeeklyReview = AiWeeklyReviewState.Ready(result.getOrThrow()))
                    } else {
                        current.copy(
                            aiWeeklyReview = AiWeeklyReviewState.Failed(
                                userVisibleAiMessage(
                                    error,
                                    "\u0645\u0631\u0648\u0631 \u0647\u0641\u062a\u06af\u06cc \u0647\u0648\u0634\u0645\u0646\u062f \u0645\u0648\u0642\u062a\u0627\u064b \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a. \u0628\u0639\u062f\u0627\u064b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
                                )
                            )
                        )
                    }
                } else {
                    // A stale result is dropped without touching state, but the credit refresh
                    // below still runs.
                    current
                }
            }
            // This runs after success, failure, or a dropped result.
            refreshAccountCreditAfterAi()
        }
    }

    fun requestAiNutritionEstimate(mealDescription: String) {
        // This overload estimates from the description alone, with no images.
        requestAiNutritionEstimate(mealDescription, emptyList())
    }

    fun requestAiNutritionEstimate(mealDescription: String, images: List<String>) {
        val state = _uiState.value
        // Unlike the weekly review, only Loading blocks here, so a Ready or Failed estimate can be
        // replaced by a new request.
        if (state.screen !in setOf(AppScreen.JOURNAL, AppScreen.FOOD_WATER) ||
            state.aiNutritionEstimate is AiNutritionEstimateState.Loading
        ) {
            return
        }
        if (!requirePositiveCreditForAi()) {
            _uiState.update { it.copy(aiNutritionEstimate = AiNutritionEstimateState.Unavailable) }
            return
        }
        // Blank input trims to length 0 and is rejected. "  soup  " trims to 4 characters and is
        // accepted. The limit counts UTF-16 code units.
        val normalizedDescription = mealDescription.trim()
        // This check runs before the settings checks, so text that is too long reports Failed even
        // when AI is off.
        if (normalizedDescription.length !in 1..2000) {
            _uiState.update {
                it.copy(
                    aiNutritionEstimate = AiNutritionEstimateState.Failed(
                        "\u062a\u0648\u0636\u06cc\u062d \u0648\u0639\u062f\u0647 \u063a\u0630\u0627\u06cc\u06cc \u0631\u0627 \u062d\u062f\u0627\u06a9\u062b\u0631 \u062a\u0627 2000 \u0646\u0648\u06cc\u0633\u0647 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f."
                    )
                )
            }
            return
        }
        if (!state.settings.aiFeaturesEnabled || !hasAiEntitlement() || !aiNutritionClient.isConfigured()) {
            _uiState.update { it.copy(aiNutritionEstimate = AiNutritionEstimateState.Unavailable) }
            return
        }
        _uiState.update { it.copy(aiNutritionEstimate = AiNutritionEstimateState.Loading) }
        viewModelScope.launch {
            val result = runCatching {
                // The trimmed description is sent, not the raw input.
                withContext(Dispatchers.IO) { aiNutritionClient.estimate(normalizedDescription, images) }
            }
            // The result is only applied while a food screen is still waiting for it.
            _uiState.update { current ->
                if (current.screen in setOf(AppScreen.JOURNAL, AppScreen.FOOD_WATER) &&
                    current.aiNutritionEstimate is AiNutritionEstimateState.Loading
                ) {
                    val error = result.exceptionOrNull()
                    // The declared type lets the Ready and Failed branches unify to the sealed
                    // state type.
                    val estimateState: AiNutritionEstimateState = if (error == null) {
                        AiNutritionEstimateState.Ready(result.getOrThrow())
                    } else {
                        AiNutritionEstimateState.Failed(
                            userVisibleAiMessage(
                                error,
                                "\u0628\u0631\u0622\u0648\u0631\u062f \u0647\u0648\u0634\u0645\u0646\u062f \u062a\u063a\u0630\u06cc\u0647 \u0645\u0648\u0642\u062a\u0627\u064b \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a. \u0628\u0639\u062f\u0627\u064b \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
                            )
                        )
                    }
                    current.copy(aiNutritionEstimate = estimateState)
                } else {
                    current
                }
            }
            refreshAccountCreditAfterAi()
        }
    }

    private companion object
}
