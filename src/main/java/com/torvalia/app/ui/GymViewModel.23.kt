package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.AiWorkoutPlannerChatHistoryMessage
import com.torvalia.app.data.AiWorkoutPlannerChatRequest
import com.torvalia.app.data.AiWorkoutPlannerClient
import com.torvalia.app.data.TorvaLiaAccountClient
import com.torvalia.app.domain.PhotoTrainingCheckState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private lateinit var accountClient: TorvaLiaAccountClient
    private lateinit var aiWorkoutPlannerClient: AiWorkoutPlannerClient

    private lateinit var _uiState: MutableStateFlow<GymUiState>

    /**
     * An in-flight check is never reset to Idle here; while the state is Loading it is returned
     * unchanged, so only a finished result or error gets cleared.
     */
    fun clearPhotoTrainingCheck() {
        _uiState.update { state ->
            if (state.photoTrainingCheck is PhotoTrainingCheckState.Loading) {
                state
            } else {
                state.copy(
                    photoTrainingCheck = PhotoTrainingCheckState.Idle,
                )
            }
        }
    }

    fun startPracticeMode() {
        val state = _uiState.value
        // Uses the selected day if its routine has at least one exercise, otherwise falls back to
        // the first day key in the program; null only when the program has no routines.
        val practiceDay = state.program.routineFor(state.selectedDay).takeIf { it.isNotEmpty() }?.let { state.selectedDay }
            ?: state.program.routines.keys.firstOrNull()
        if (practiceDay == null) {
            _uiState.update {
                it.copy(
                    assistantChat = it.assistantChat.copy(
                        error = "برای حالت تمرین، ابتدا یک برنامه با حداقل یک حرکت بسازید.",
                    ),
                )
            }
            return
        }
        // Practice only starts when this returns true.
        if (!preparePaidWorkoutStart()) return
        startWorkoutInternal(practiceDay, practiceMode = true)
    }

    fun sendWorkoutPlannerChatMessage(message: String) {
        val state = _uiState.value
        // Trimmed first and then capped at 1200 characters; a message that is blank after trimming
        // is ignored.
        val cleanMessage = message.trim().take(1_200)
        if (cleanMessage.isBlank() || state.workoutPlanner.isGenerating) return
        if (!state.settings.aiFeaturesEnabled) {
            _uiState.update {
                it.copy(
                    workoutPlanner = it.workoutPlanner.copy(
                        error = "دسترسی امکانات هوشمند در تنظیمات خاموش است.",
                    ),
                )
            }
            return
        }
        val account = state.accountAuth.account
        if (account == null) {
            _uiState.update {
                it.copy(
                    workoutPlanner = it.workoutPlanner.copy(
                        error = "برای ساخت برنامه حرفه‌ای ابتدا وارد حساب شوید.",
                    ),
                )
            }
            return
        }
        // The positive-credit check runs before canUseWorkoutPlanner, so it decides first whether
        // the request stops here.
        if (!requirePositiveCreditForAi()) return
        if (!state.accountAuth.canUseWorkoutPlanner) {
            _uiState.update {
                it.copy(
                    workoutPlanner = it.workoutPlanner.copy(
                        error = "اعتبار حساب برای برنامه‌ریز حرفه‌ای کافی نیست؛ از بخش اعتبار تهیه کنید.",
                    ),
                )
            }
            return
        }
        // Both a configured client and a saved session are required.
        if (!aiWorkoutPlannerClient.isConfigured || accountClient.getSavedSession() == null) {
            _uiState.update {
                it.copy(
                    workoutPlanner = it.workoutPlanner.copy(
                        error = "سرویس برنامه‌ریز هوشمند برای این نسخه تنظیم نشده است.",
                    ),
                )
            }
            return
        }
        val plannerRequest = buildWorkoutPlannerRequest(
            state = state,
            requestNote = "",
        )
        if (plannerRequest == null) {
            _uiState.update {
                it.copy(
                    workoutPlanner = it.workoutPlanner.copy(
                        error = "ابتدا پروفایل تمرینی را کامل کنید.",
                    ),
                )
            }
            return
        }
        val profile = state.fitnessProfile ?: return
        // Only the last 12 messages are sent as history, each capped at 1200 characters.
        val chatMessages = state.workoutPlanner.chatMessages.takeLast(12).map { item ->
            AiWorkoutPlannerChatHistoryMessage(
                role = if (item.role == WorkoutPlannerChatRole.USER) "user" else "assistant",
                content = item.text.take(1_200),
            )
        }
        // Scans newest to oldest, so this is the most recent plan in the chat, or null if none has
        // one.
        val latestPlan = state.workoutPlanner.chatMessages.asReversed()
            .firstNotNullOfOrNull { it.plan }
        val allowedExercises = workoutPlannerAppCatalog()

        // The user message and isChatting are set before the request starts, so the UI shows them
        // while waiting.
        _uiState.update {
            it.copy(
                workoutPlanner = it.workoutPlanner.copy(
                    isChatting = true,
                    error = null,
                    chatMessages = it.workoutPlanner.chatMessages + WorkoutPlannerChatMessage(
                        role = WorkoutPlannerChatRole.USER,
                        text = cleanMessage,
                    ),
                ),
            )
        }
        viewModelScope.launch {
            val response = runCatching {
                aiWorkoutPlannerClient.chat(
                    AiWorkoutPlannerChatRequest(
                        message = cleanMessage,
                        history = chatMessages,
                        profile = plannerRequest,
                        allowedAppExercises = allowedExercises,
                        latestPlan = latestPlan,
                    ),
                )
            }
            // Applied to the state at completion time, so changes made during the request are
            // kept. On failure the user message stays in the chat.
            _uiState.update { snapshot ->
                response.fold(
                    onSuccess = { result ->
                        snapshot.copy(
                            workoutPlanner = snapshot.workoutPlanner.copy(
                                isChatting = false,
                                generatedPlan = null,
                                error = null,
                                chatMessages = snapshot.workoutPlanner.chatMessages + WorkoutPlannerChatMessage(
                                    role = WorkoutPlannerChatRole.ASSISTANT,
                                    text = result.message,
                                    phase = result.phase,
                                    questions = result.questions,
                                    plan = result.plan?.let { resolveWorkoutPlannerPlan(it, profile) },
                                ),
                                approvedCustomExerciseKeys = emptySet(),
                            ),
                        )
                    },
                    onFailure = { failure ->
                        snapshot.copy(
                            workoutPlanner = snapshot.workoutPlanner.copy(
                                isChatting = false,
                                error = failure.message ?: "پاسخ برنامه‌ریز آماده نشد.",
                            ),
                        )
                    },
                )
            }
            // Runs after both success and failure.
            refreshAccountCreditAfterAi()
        }
    }

    fun approveWorkoutPlannerCustomExercise(dayId: String, exerciseIndex: Int, name: String) {
        val key = workoutPlannerExerciseKey(dayId = dayId, exerciseIndex = exerciseIndex, name = name)
        // Keys are kept in a set, so approving the same exercise twice changes nothing.
        _uiState.update {
            it.copy(
                workoutPlanner = it.workoutPlanner.copy(
                    error = null,
                    approvedCustomExerciseKeys = it.workoutPlanner.approvedCustomExerciseKeys + key,
                ),
            )
        }
    }

    private companion object
}
