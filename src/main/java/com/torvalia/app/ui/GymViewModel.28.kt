package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.BuildConfig
import com.torvalia.app.data.AiFoodPlanClient
import com.torvalia.app.data.AiFoodPlanClientException
import com.torvalia.app.data.AppSettingsStore
import com.torvalia.app.data.TorvaLiaAccountClient
import com.torvalia.app.domain.FreeFoodPlans
import com.torvalia.app.domain.PlanOfferCoordinator
import com.torvalia.app.domain.PlanOfferKind
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val settingsStore = AppSettingsStore(application)
    private val planOfferCoordinator = PlanOfferCoordinator(settingsStore)
    private val accountClient = TorvaLiaAccountClient(BuildConfig.TORVALIA_API_BASE_URL)
    private val aiFoodPlanClient = AiFoodPlanClient(BuildConfig.TORVALIA_API_BASE_URL)
    private val _uiState = MutableStateFlow(GymUiState())

    private companion object

    /**
     * Finishes first run after a workout plan is picked. The food step counts as done if it was
     * already marked or a weekly food plan exists, so a later run does not offer it again.
     */
    private fun completeFirstRunPlanSelection() {
        val currentState = _uiState.value
        val updatedSettings = planOfferCoordinator.markCompleted(
            settings = currentState.settings,
            kind = PlanOfferKind.WORKOUT,
        ).copy(
            firstRunFoodPlanCompleted = currentState.settings.firstRunFoodPlanCompleted ||
                currentState.weeklyFoodPlan != null,
            firstRunCompleted = true,
        )
        // Settings are persisted before the UI state changes and before the startup flow is
        // closed, so the completed flags are already on disk when those steps run.
        settingsStore.save(updatedSettings)
        settingsStore.savePlanOfferStateImmediately(updatedSettings)
        _uiState.update { state ->
            state.copy(
                pendingPlanOffer = null,
                firstRunWorkoutOffer = null,
                settings = updatedSettings,
                workoutPlanner = state.workoutPlanner.copy(
                    aiPlanError = null,
                    firstRunCompleted = true,
                    forceRegenerateAiPlan = false,
                ),
                foodPlanner = state.foodPlanner.copy(
                    isConfigured = aiFoodPlanClient.isConfigured && accountClient.savedSession != null,
                    aiPlanResponse = null,
                    showAiPlanPreview = false,
                    forceRegenerateAiPlan = false,
                    generatedPlans = emptyList(),
                ),
                firstRunWorkoutChoices = emptyList(),
                firstRunFoodChoice = state.firstRunFoodChoice.copy(
                    isConfigured = aiFoodPlanClient.isConfigured,
                    isGenerating = false,
                    response = null,
                    error = null,
                ),
                actionMessage = "\u0628\u0631\u0646\u0627\u0645\u0647 \u062a\u0645\u0631\u06cc\u0646 \u0627\u0646\u062a\u062e\u0627\u0628 \u0634\u062f\u061b \u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u0628\u0631\u0646\u0627\u0645\u0647 \u063a\u0630\u0627\u06cc\u06cc \u062f\u0631 \u0634\u0631\u0648\u0639 \u0628\u0639\u062f\u06cc \u06cc\u0627 \u0647\u0645\u06cc\u0646 \u0634\u0631\u0648\u0639 \u0646\u0645\u0627\u06cc\u0634 \u062f\u0627\u062f\u0647 \u0645\u06cc\u200c\u0634\u0648\u062f.",
            )
        }
        // Runs after the state update so the closing step sees the cleared offers.
        finishStartupPlanOfferFlow(updatedSettings)
        syncAfterLocalChange()
    }

    /**
     * Asks the AI service for a first-run food plan. Checks run in order and the first failure
     * stops it: profile, signed-in account, positive credit, food-planner permission, then client
     * configuration. Each failure except the credit check writes its own error on the first-run
     * food card.
     */
    fun generateFirstRunFoodPlan() {
        val current = _uiState.value
        // Ignores repeat taps while a request is in flight.
        if (current.firstRunFoodChoice.isGenerating) return
        val profile = current.fitnessProfile
        if (profile == null) {
            _uiState.update {
                it.copy(
                    firstRunFoodChoice = it.firstRunFoodChoice.copy(
                        error = "\u0627\u0628\u062a\u062f\u0627 \u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u062e\u0648\u062f \u0631\u0627 \u06a9\u0627\u0645\u0644 \u06a9\u0646\u06cc\u062f.",
                    ),
                )
            }
            return
        }
        if (current.accountAuth.account == null) {
            _uiState.update {
                it.copy(
                    firstRunFoodChoice = it.firstRunFoodChoice.copy(
                        error = "\u0628\u0631\u0627\u06cc \u0633\u0627\u062e\u062a \u0628\u0631\u0646\u0627\u0645\u0647 \u063a\u0630\u0627\u06cc\u06cc \u0647\u0648\u0634\u0645\u0646\u062f \u0627\u0628\u062a\u062f\u0627 \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u0634\u0648\u06cc\u062f.",
                    ),
                )
            }
            return
        }
        if (!requirePositiveCreditForAi()) return
        if (!current.accountAuth.canUseFoodPlanner) {
            _uiState.update {
                it.copy(
                    firstRunFoodChoice = it.firstRunFoodChoice.copy(
                        error = "\u0627\u0639\u062a\u0628\u0627\u0631 \u062d\u0633\u0627\u0628 \u0628\u0631\u0627\u06cc \u0633\u0627\u062e\u062a \u0628\u0631\u0646\u0627\u0645\u0647 \u063a\u0630\u0627\u06cc\u06cc \u06a9\u0627\u0641\u06cc \u0646\u06cc\u0633\u062a.",
                    ),
                )
            }
            return
        }
        if (!aiFoodPlanClient.isConfigured) {
            _uiState.update {
                it.copy(
                    firstRunFoodChoice = it.firstRunFoodChoice.copy(
                        error = "\u0633\u0631\u0648\u06cc\u0633 \u0628\u0631\u0646\u0627\u0645\u0647 \u063a\u0630\u0627\u06cc\u06cc \u0647\u0648\u0634\u0645\u0646\u062f \u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u0646\u0633\u062e\u0647 \u062a\u0646\u0638\u06cc\u0645 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a.",
                    ),
                )
            }
            return
        }
        // Marked as generating and cleared before launching, so a stale response or error is never
        // shown beside the spinner.
        _uiState.update {
            it.copy(
                firstRunFoodChoice = it.firstRunFoodChoice.copy(
                    isGenerating = true,
                    response = null,
                    error = null,
                ),
            )
        }
        viewModelScope.launch {
            // Uses the profile read above, not a fresh read, so edits made during the request do
            // not change it.
            val result = runCatching { aiFoodPlanClient.generate(profile) }
            _uiState.update { state ->
                val choiceState = result.fold(
                    onSuccess = { response ->
                        state.firstRunFoodChoice.copy(
                            isGenerating = false,
                            response = response,
                            error = null,
                        )
                    },
                    onFailure = { error ->
                        state.firstRunFoodChoice.copy(
                            isGenerating = false,
                            error = (error as? AiFoodPlanClientException)?.message ?: "\u0628\u0631\u0646\u0627\u0645\u0647 \u063a\u0630\u0627\u06cc\u06cc \u0622\u0645\u0627\u062f\u0647 \u0646\u0634\u062f.",
                        )
                    },
                )
                state.copy(
                    firstRunFoodChoice = choiceState,
                )
            }
            // Runs after both success and failure, because the request may have used credit either
            // way.
            refreshAccountCreditAfterAi()
        }
    }

    fun applyFirstRunAiFoodPlan() {
        // Does nothing until a response with a plan exists.
        val plan = _uiState.value.firstRunFoodChoice.response?.plan ?: return
        completeFirstRunFoodSelection(plan)
    }

    fun chooseFirstRunFreeFoodStyle(styleId: String) {
        // Unknown style ids are ignored and leave the state unchanged.
        val style = FreeFoodPlans.find(styleId) ?: return
        _uiState.update {
            // The preview and its error belong to the previous style, so both are dropped.
            it.copy(
                firstRunFoodChoice = it.firstRunFoodChoice.copy(
                    error = null,
                    selectedFreeStyle = style.style,
                    freePlanPreview = null,
                    freePlanError = null,
                ),
            )
        }
    }

}
