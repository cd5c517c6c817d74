package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.AiAssistantChatClient
import com.torvalia.app.data.AiAssistantHistoryMessage
import com.torvalia.app.data.AiAssistantHistoryRole
import com.torvalia.app.data.AppErrorCatalog
import com.torvalia.app.data.AppErrorCode
import com.torvalia.app.data.LocalAiRoutingContext
import com.torvalia.app.data.LocalWorkoutAnswerResolver
import com.torvalia.app.data.PerformanceCalculationRequest
import com.torvalia.app.data.PerformanceCalorieEntry
import com.torvalia.app.data.PerformanceDataSnapshot
import com.torvalia.app.data.PerformanceDataSource
import com.torvalia.app.data.PerformancePeriod
import com.torvalia.app.domain.TrainingWeekWindow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val _uiState = MutableStateFlow(GymUiState())
    private val aiAssistantChatClient = AiAssistantChatClient()

    /**
     * Runs every guard before touching the chat, so a rejected send leaves no user bubble behind
     * and only sets an error.
     */
    private fun sendAssistantChatServerMessage(normalizedMessage: String, images: List<String>) {
                // One snapshot feeds all guards and the request, so they all judge the same
                // settings, account and chat.
                val stateSnapshot = _uiState.value
                val chat = stateSnapshot.assistantChat
                if (!stateSnapshot.settings.aiFeaturesEnabled) {
                    _uiState.update {
                        it.copy(assistantChat = chat.copy(error = AppErrorCode.SERVICE_NOT_CONFIGURED.userMessage))
                    }
                    return
                }
                if (!hasInternetConnection()) {
                    _uiState.update {
                        it.copy(assistantChat = chat.copy(error = AppErrorCode.NO_INTERNET.userMessage))
                    }
                    return
                }
                if (stateSnapshot.accountAuth.account == null) {
                    _uiState.update {
                        it.copy(assistantChat = chat.copy(error = AppErrorCode.AUTH_EXPIRED.userMessage))
                    }
                    return
                }
                // No error is written here on failure; this guard returns silently.
                if (!requirePositiveCreditForAi()) {
                    return
                }
                if (!stateSnapshot.accountAuth.canUseAssistantChat(stateSnapshot.settings.assistantProModeEnabled)) {
                    _uiState.update {
                        it.copy(assistantChat = chat.copy(error = AppErrorCode.INSUFFICIENT_CREDIT.userMessage))
                    }
                    return
                }
                if (!chat.isConfigured) {
                    _uiState.update {
                        it.copy(assistantChat = chat.copy(error = AppErrorCode.SERVICE_NOT_CONFIGURED.userMessage))
                    }
                    return
                }
                // An image-only send has an empty text, so the service gets a fixed prompt
                // instead.
                val textForService = normalizedMessage.ifEmpty { "این تصویر را در زمینه تمرین و تناسب اندام توضیح بده." }
                // The visible bubble uses its own fallback text, separate from the text sent to
                // the service.
                val userMessageText = normalizedMessage.ifEmpty { "تصویر برای بررسی ارسال شد." }
                // History is read before the new message is appended, so the current message is
                // never sent twice. It keeps at most the last 10 messages, each cut to 2,000
                // characters.
                val recentMessages = chat.messages.takeLast(10).map { message ->
                    AiAssistantHistoryMessage(
                        role = if (message.role == AssistantChatRole.USER) {
                            AiAssistantHistoryRole.USER
                        } else {
                            // Every role other than USER is sent as ASSISTANT.
                            AiAssistantHistoryRole.ASSISTANT
                        },
                        text = message.text.take(2_000)
                    )
                }
                val toolContext = buildAssistantToolContext(stateSnapshot)
                // The user bubble shows and loading starts before the network call. Any earlier
                // error is cleared.
                _uiState.update {
                    it.copy(
                        assistantChat = chat.copy(
                            messages = chat.messages + AssistantChatMessage(
                                role = AssistantChatRole.USER,
                                text = userMessageText,
                                imageUrisCount = images.size
                            ),
                            isLoading = true,
                            error = null
                        )
                    )
                }
                viewModelScope.launch {
                    val result = runCatching {
                        aiAssistantChatClient.ask(
                            message = textForService,
                            images = images,
                            history = recentMessages,
                            foodContext = null,
                            profileContext = null,
                            routineHistory = null,
                            toolContext = toolContext,
                            requestedIntent = chat.focus.promptLabel,
                            language = stateSnapshot.settings.language,
                            proModeEnabled = stateSnapshot.settings.assistantProModeEnabled
                        )
                    }
                    // Builds from the live state, not the snapshot, so chat changes made during
                    // the request survive. On failure the messages stay as they were and only the
                    // error is set. On success the error becomes null.
                    _uiState.update {
                        it.copy(
                            assistantChat = it.assistantChat.copy(
                                isLoading = false,
                                messages = result.getOrNull()?.let { response ->
                                    it.assistantChat.messages + AssistantChatMessage(
                                        role = AssistantChatRole.ASSISTANT,
                                        text = response.summary,
                                        nextActions = response.nextActions,
                                        reason = response.reason,
                                        warnings = response.warnings,
                                        exerciseAlternatives = response.exerciseAlternatives,
                                        confidence = response.confidence,
                                        suggestedFoods = response.suggestedFoods,
                                        suggestedWaterMilliliters = response.suggestedWaterMilliliters,
                                        routineDraft = response.routineDraft,
                                        proposals = response.proposals,
                                        orchestrationTrace = response.orchestrationTrace
                                    )
                                } ?: it.assistantChat.messages,
                                error = result.exceptionOrNull()?.let(AppErrorCatalog::userMessage)
                            )
                        )
                    }
                    // Runs after both success and failure.
                    refreshAccountCreditAfterAi()
                }
    }

    private fun buildLocalAiRoutingContext(
        current: GymUiState,
        normalized: String
    ): LocalAiRoutingContext {
        // One timestamp drives the week window, the sync and stale times, and the requested day,
        // so they agree.
        val now = System.currentTimeMillis()
        // Only the "this week" phrase yields a calculation. Volume is checked before adherence and
        // adherence before progress, so a text matching several gets the first one.
        val calculationRequest = when {
            "این هفته" in normalized -> PerformancePeriod.week(
                window = TrainingWeekWindow.current(now),
                sourceLabel = "این هفته"
            ).let { period ->
                when {
                    "حجم" in normalized && "تمرین" in normalized ->
                        PerformanceCalculationRequest.WorkoutVolume(period)
                    "پایبندی" in normalized || ("چند درصد" in normalized && "برنامه" in normalized) ->
                        PerformanceCalculationRequest.Adherence(period)
                    "خلاصه" in normalized && "پیشرفت" in normalized ->
                        PerformanceCalculationRequest.WeeklyProgress(period)
                    else -> null
                }
            }
            else -> null
        }
        // Built only when a calculation was requested. Stale time is now + 300,000 ms (5 min).
        val performanceSnapshot = calculationRequest?.let {
            PerformanceDataSnapshot(
                program = current.program,
                workoutLog = current.history,
                source = PerformanceDataSource.DEVICE_LOCAL_CACHE,
                syncedAtEpochMs = now,
                staleAfterEpochMs = now + 5 * 60 * 1_000L,
                calorieEntries = current.foodWaterLog.foodEntries.map { entry ->
                    PerformanceCalorieEntry(
                        id = entry.id,
                        loggedAtEpochMs = entry.loggedAtEpochMs,
                        calories = entry.caloriesKcal
                    )
                }
            )
        }
        // Plan intents count as ready only when at least one day is scheduled. History counts as
        // ready once any entry exists.
        return LocalAiRoutingContext(
            voiceReadinessByIntent = mapOf(
                "approved_training_plan" to current.program.scheduledDayCount > 0,
                "training_plan" to current.program.scheduledDayCount > 0,
                "workout_history" to current.history.isNotEmpty()
            ),
            performanceSnapshot = performanceSnapshot,
            performanceRequest = calculationRequest,
            currentProgram = current.program,
            requestedProgramDayIndex = LocalWorkoutAnswerResolver.requestedDay(normalized, now),
            requestedExerciseName = LocalWorkoutAnswerResolver.requestedExercise(normalized)
        )
    }

    private companion object
}
