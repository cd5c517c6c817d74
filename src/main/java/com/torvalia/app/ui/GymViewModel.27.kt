package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.AiWorkoutPlannerClient
import com.torvalia.app.data.TorvaLiaAccountClient
import com.torvalia.app.domain.FreeWorkoutPlans
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the screen state in one state flow; every change goes through update so each copy starts
 * from the latest state.
 */
class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val accountClient = TorvaLiaAccountClient(application)
    private val aiWorkoutPlannerClient = AiWorkoutPlannerClient(application)
    private val _uiState = MutableStateFlow(GymUiState())

    private companion object

    /**
     * The name is capped at 80 characters and the day id at 32, both after trimming, so the chat
     * message stays bounded.
     */
    fun requestWorkoutPlannerAlternative(dayId: String, exerciseIndex: Int, name: String) {
        sendWorkoutPlannerChatMessage(
            "\u0628\u0631\u0627\u06cc \u062d\u0631\u06a9\u062a \u00ab${name.trim().take(80)}\u00bb \u062f\u0631 \u0631\u0648\u0632 ${dayId.trim().take(32)} \u06cc\u06a9 \u062c\u0627\u06cc\u06af\u0632\u06cc\u0646 \u0627\u0632 \u0641\u0647\u0631\u0633\u062a \u062d\u0631\u06a9\u062a\u200c\u0647\u0627\u06cc \u0645\u0648\u062c\u0648\u062f \u062f\u0631 \u0627\u067e \u0648 \u0633\u0627\u0632\u06af\u0627\u0631 \u0628\u0627 \u0648\u0633\u0627\u06cc\u0644 \u0645\u0646 \u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u0628\u062f\u0647\u061b \u062d\u0631\u06a9\u062a \u0633\u0641\u0627\u0631\u0634\u06cc \u0646\u0645\u06cc\u200c\u062e\u0648\u0627\u0647\u0645."
        )
    }

    fun generateWorkoutPlan(requestNote: String) {
        val value = _uiState.value
        // isGenerating is set before the request launches, so a second tap while one is running
        // returns here instead of starting a duplicate request.
        if (value.workoutPlanner.isGenerating) return
        // The checks run in a fixed order: AI setting, then signed-in account, then credit, then
        // client configuration and saved session. Only the first failing check sets an error.
        if (!value.settings.aiFeaturesEnabled) {
            _uiState.update { state ->
                state.copy(
                    workoutPlanner = state.workoutPlanner.copy(
                        error = "\u062f\u0633\u062a\u0631\u0633\u06cc \u0627\u0645\u06a9\u0627\u0646\u0627\u062a \u0647\u0648\u0634\u0645\u0646\u062f \u062f\u0631 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u062e\u0627\u0645\u0648\u0634 \u0627\u0633\u062a."
                    )
                )
            }
        } else if (value.accountAuth.account == null) {
            _uiState.update { state ->
                state.copy(
                    workoutPlanner = state.workoutPlanner.copy(
                        error = "\u0628\u0631\u0627\u06cc \u0633\u0627\u062e\u062a \u0628\u0631\u0646\u0627\u0645\u0647 \u062d\u0631\u0641\u0647\u200c\u0627\u06cc \u0627\u0628\u062a\u062f\u0627 \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u0634\u0648\u06cc\u062f."
                    )
                )
            }
        } else if (requirePositiveCreditForAi()) {
            if (!value.accountAuth.canUseWorkoutPlanner) {
                _uiState.update { state ->
                    state.copy(
                        workoutPlanner = state.workoutPlanner.copy(
                            error = "\u0627\u0639\u062a\u0628\u0627\u0631 \u062d\u0633\u0627\u0628 \u0628\u0631\u0627\u06cc \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0631\u06cc\u0632 \u062d\u0631\u0641\u0647\u200c\u0627\u06cc \u06a9\u0627\u0641\u06cc \u0646\u06cc\u0633\u062a\u061b \u0627\u0632 \u0628\u062e\u0634 \u0627\u0639\u062a\u0628\u0627\u0631 \u062a\u0647\u06cc\u0647 \u06a9\u0646\u06cc\u062f."
                        )
                    )
                }
            } else if (aiWorkoutPlannerClient.isConfigured() && accountClient.getSavedSession() != null) {
                // A null request means the training profile is incomplete. This returns before
                // isGenerating is set, so the planner stays usable.
                val request = buildWorkoutPlannerRequest(value, requestNote)
                if (request == null) {
                    _uiState.update { state ->
                        state.copy(
                            workoutPlanner = state.workoutPlanner.copy(
                                error = "\u0627\u0628\u062a\u062f\u0627 \u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u062a\u0645\u0631\u06cc\u0646\u06cc \u0631\u0627 \u06a9\u0627\u0645\u0644 \u06a9\u0646\u06cc\u062f."
                            )
                        )
                    }
                    return
                }
                // The old response and the applied flag are cleared before launching, so a stale
                // plan cannot be applied while the new one is pending.
                _uiState.update { state ->
                    state.copy(
                        workoutPlanner = state.workoutPlanner.copy(
                            isGenerating = true,
                            response = null,
                            error = null,
                            applied = false
                        )
                    )
                }
                viewModelScope.launch {
                    // Any exception from generate becomes a failure result. That result is stored
                    // as an error instead of escaping the coroutine.
                    val result = runCatching { aiWorkoutPlannerClient.generate(request) }
                    _uiState.update { state ->
                        val workoutPlanner = result.fold(
                            onSuccess = { response ->
                                state.workoutPlanner.copy(
                                    isGenerating = false,
                                    response = response,
                                    error = null
                                )
                            },
                            onFailure = { error ->
                                state.workoutPlanner.copy(
                                    isGenerating = false,
                                    error = error.message
                                        ?: "\u0628\u0631\u0646\u0627\u0645\u0647 \u062d\u0631\u0641\u0647\u200c\u0627\u06cc \u0622\u0645\u0627\u062f\u0647 \u0646\u0634\u062f."
                                )
                            }
                        )
                        // On success applied stays false, as reset above, until the user applies
                        // the plan.
                        state.copy(workoutPlanner = workoutPlanner)
                    }
                    // Credit is refreshed after both success and failure.
                    refreshAccountCreditAfterAi()
                }
            } else {
                _uiState.update { state ->
                    state.copy(
                        workoutPlanner = state.workoutPlanner.copy(
                            error = "\u0633\u0631\u0648\u06cc\u0633 \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0631\u06cc\u0632 \u0647\u0648\u0634\u0645\u0646\u062f \u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u0646\u0633\u062e\u0647 \u062a\u0646\u0638\u06cc\u0645 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a."
                        )
                    )
                }
            }
        }
    }

    fun applyWorkoutPlan() {
        // With no response there is nothing to apply, so this returns with no error.
        val response = _uiState.value.workoutPlanner.response ?: return
        // If the response cannot be turned into a weekly program, only an error is set. The
        // response is kept and nothing is saved.
        val program = response.toWeeklyProgramOrNull()
        if (program == null) {
            _uiState.update { state ->
                state.copy(
                    workoutPlanner = state.workoutPlanner.copy(
                        error = "\u067e\u06cc\u0634\u200c\u0646\u0648\u06cc\u0633 \u0628\u0631\u0646\u0627\u0645\u0647 \u0645\u0639\u062a\u0628\u0631 \u0646\u06cc\u0633\u062a\u061b \u0647\u06cc\u0686 \u062a\u063a\u06cc\u06cc\u0631\u06cc \u0630\u062e\u06cc\u0631\u0647 \u0646\u0634\u062f."
                    )
                )
            }
            return
        }
        // The first-run flag is read before saving and passed to the save call. The same value
        // then picks which path runs after the save.
        val firstRunSelection = _uiState.value.workoutPlanner.isFirstRunSelection
        if (saveAssistantProgram(program, firstRunSelection)) {
            // The first-run path finishes through completeFirstRunPlanSelection. It sets no
            // applied flag and does not call goBack.
            if (firstRunSelection) {
                completeFirstRunPlanSelection()
                return
            }
            _uiState.update { state ->
                state.copy(
                    workoutPlanner = state.workoutPlanner.copy(
                        error = null,
                        applied = true
                    )
                )
            }
            goBack()
            return
        }
        // Reached only when the save returns false. Navigation and the stored response stay
        // unchanged.
        _uiState.update { state ->
            state.copy(
                workoutPlanner = state.workoutPlanner.copy(
                    error = "\u0630\u062e\u06cc\u0631\u0647 \u0628\u0631\u0646\u0627\u0645\u0647 \u062a\u0645\u0631\u06cc\u0646 \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f\u061b \u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u0647\u0646\u0648\u0632 \u062a\u06a9\u0645\u06cc\u0644 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a."
                )
            )
        }
    }

    fun applyFreeWorkoutPlan(planId: String) {
        // An unknown plan id returns silently.
        val plan = FreeWorkoutPlans.find(planId) ?: return
        saveAssistantProgram(plan.program)
        // Goes straight to the TODAY screen. The back stack and the selected day and exercise are
        // cleared, so back does not return into the plan flow.
        _uiState.update { state ->
            state.copy(
                screen = AppScreen.TODAY,
                selectedWorkoutDayId = null,
                selectedExercise = null,
                workoutPlanner = state.workoutPlanner.copy(
                    error = null,
                    applied = true
                ),
                backStack = emptyList(),
                statusMessage = "\u0628\u0631\u0646\u0627\u0645\u0647\u0654 \u0631\u0627\u06cc\u06af\u0627\u0646 \u00ab${plan.title}\u00bb \u0627\u0636\u0627\u0641\u0647 \u0634\u062f\u061b \u0627\u0632 \u062a\u0628 \u0628\u0631\u0646\u0627\u0645\u0647 \u0631\u0648\u0632 \u062a\u0645\u0631\u06cc\u0646 \u0631\u0627 \u0634\u0631\u0648\u0639 \u06a9\u0646\u06cc\u062f."
            )
        }
    }

    fun chooseFirstRunFreeWorkoutPlan(planId: String) {
        val plan = FreeWorkoutPlans.find(planId) ?: return
        // On a failed save the error goes to statusMessage, not the planner error, and navigation
        // stays unchanged.
        if (saveAssistantProgram(plan.program, true)) {
            completeFirstRunPlanSelection()
            return
        }
        _uiState.update { state ->
            state.copy(
                statusMessage = "\u0630\u062e\u06cc\u0631\u0647 \u0628\u0631\u0646\u0627\u0645\u0647 \u062a\u0645\u0631\u06cc\u0646 \u0627\u0646\u062c\u0627\u0645 \u0646\u0634\u062f\u061b \u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u0647\u0646\u0648\u0632 \u062a\u06a9\u0645\u06cc\u0644 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a."
            )
        }
    }
}
