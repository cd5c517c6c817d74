package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.TorvaLiaAccountClient
import com.torvalia.app.data.ProfileOnboardingClient
import com.torvalia.app.data.SyncOutboxStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the profile onboarding chat: fixed questions first, then AI finalization with limited
 * correction rounds.
 */
class GymViewModel(application: Application) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(GymUiState())
    private val syncOutboxStore = SyncOutboxStore(application)
    private val accountClient = TorvaLiaAccountClient(application)
    private val profileOnboardingClient = ProfileOnboardingClient(application)

    fun startProfileOnboarding() {
        val current = _uiState.value.profileOnboarding
        // Does nothing if onboarding has already started or a request is in flight.
        if (current.isSending || current.messages.isNotEmpty()) return
        val firstQuestion = PROFILE_ONBOARDING_QUESTIONS.first()
        _uiState.update {
            it.copy(
                profileOnboarding = it.profileOnboarding.copy(
                    messages = listOf(
                        ProfileOnboardingMessage(
                            role = ProfileOnboardingMessageRole.ASSISTANT,
                            text = firstQuestion.prompt
                        )
                    ),
                    currentQuestionIndex = 0,
                    canSkipCurrentQuestion = firstQuestion.optional,
                    finalError = null
                )
            )
        }
    }

    fun sendProfileOnboardingMessage(message: String) {
        // Input is trimmed and then cut to 600 characters, and input that is only whitespace is
        // ignored.
        val trimmed = message.trim().take(600)
        if (trimmed.isEmpty()) return
        val current = _uiState.value.profileOnboarding
        if (current.awaitingAiCorrection) {
            submitProfileOnboardingCorrection(trimmed)
        } else {
            // Normal answers are stored exactly as they are shown.
            submitProfileOnboardingAnswer(trimmed, trimmed)
        }
    }

    fun skipProfileOnboardingQuestion() {
        val current = _uiState.value.profileOnboarding
        if (!current.canSkipCurrentQuestion || current.isSending || current.isComplete) return
        // A skip stores an empty answer but shows a label in the chat, and it is only allowed for
        // optional questions.
        submitProfileOnboardingAnswer(answer = "", displayText = "رد شد")
    }

    private fun submitProfileOnboardingAnswer(answer: String, displayText: String) {
        val onboarding = _uiState.value.profileOnboarding
        // After the last question the index is past the end, so any further answer is ignored
        // here.
        val question = PROFILE_ONBOARDING_QUESTIONS.getOrNull(onboarding.currentQuestionIndex) ?: return
        if (onboarding.isSending || onboarding.isComplete) return
        // A repeated question id replaces its earlier answer in the map.
        val nextAnswers = onboarding.answers + (question.id to answer)
        val nextIndex = onboarding.currentQuestionIndex + 1
        val userMessages = onboarding.messages + ProfileOnboardingMessage(
            role = ProfileOnboardingMessageRole.USER,
            text = displayText
        )
        // Once the last question is answered, correction state and rounds are reset, and isSending
        // blocks input until finalization returns.
        if (nextIndex >= PROFILE_ONBOARDING_QUESTIONS.size) {
            _uiState.update {
                it.copy(
                    profileOnboarding = it.profileOnboarding.copy(
                        messages = userMessages,
                        answers = nextAnswers,
                        currentQuestionIndex = nextIndex,
                        canSkipCurrentQuestion = false,
                        awaitingAiCorrection = false,
                        pendingAiQuestion = null,
                        aiCorrectionRounds = 0,
                        isSending = true,
                        finalError = null
                    )
                )
            }
            requestProfileOnboardingFinalization(nextAnswers)
            return
        }
        val nextQuestion = PROFILE_ONBOARDING_QUESTIONS[nextIndex]
        _uiState.update {
            it.copy(
                profileOnboarding = it.profileOnboarding.copy(
                    messages = userMessages + ProfileOnboardingMessage(
                        role = ProfileOnboardingMessageRole.ASSISTANT,
                        text = nextQuestion.prompt
                    ),
                    answers = nextAnswers,
                    currentQuestionIndex = nextIndex,
                    canSkipCurrentQuestion = nextQuestion.optional,
                    finalError = null
                )
            )
        }
    }

    private fun submitProfileOnboardingCorrection(correction: String) {
        val onboarding = _uiState.value.profileOnboarding
        if (onboarding.isSending || onboarding.isComplete || !onboarding.awaitingAiCorrection) return
        // Setting isSending first makes the guard above drop any further sends until the request
        // finishes.
        _uiState.update {
            it.copy(
                profileOnboarding = it.profileOnboarding.copy(
                    isSending = true,
                    awaitingAiCorrection = false,
                    generatedProfile = null,
                    finalError = null,
                    messages = it.profileOnboarding.messages + ProfileOnboardingMessage(
                        role = ProfileOnboardingMessageRole.USER,
                        text = correction
                    )
                )
            )
        }
        // Uses the snapshot taken before the update, so the AI question the user is answering is
        // still passed, along with the answers collected so far.
        requestProfileOnboardingFinalization(
            answers = onboarding.answers,
            assistantQuestion = onboarding.pendingAiQuestion,
            userCorrection = correction
        )
    }

    private fun requestProfileOnboardingFinalization(
        answers: Map<String, String>,
        assistantQuestion: String? = null,
        userCorrection: String? = null
    ) {
        // Callers have already set isSending to true, so it has to be reset here or the chat would
        // stay locked.
        if (!requirePositiveCreditForAi()) {
            _uiState.update {
                it.copy(
                    profileOnboarding = it.profileOnboarding.copy(
                        isSending = false,
                        finalError = "برای ادامه\u0654 ساخت پروفایل ابتدا اعتبار تهیه کنید."
                    )
                )
            }
            return
        }
        viewModelScope.launch {
            val result = runCatching {
                profileOnboardingClient.finalizeProfile(
                    answers,
                    assistantQuestion,
                    userCorrection
                )
            }
            result
                .onSuccess { response ->
                    accountClient.getSavedSession()?.account?.id?.let { accountId ->
                        syncOutboxStore.acknowledge(accountId, System.currentTimeMillis())
                    }
                    _uiState.update { state ->
                        val nextCorrectionRounds = if (response.complete) {
                            state.profileOnboarding.aiCorrectionRounds
                        } else {
                            state.profileOnboarding.aiCorrectionRounds + 1
                        }
                        // Further corrections are only asked for up to five rounds.
                        val canRetry = !response.complete && nextCorrectionRounds <= 5
                        // Reads the state current at completion rather than the snapshot taken
                        // when the request started.
                        state.copy(
                            profileOnboarding = state.profileOnboarding.copy(
                                isSending = false,
                                isComplete = response.complete,
                                pendingAiQuestion = response.message.takeIf { canRetry },
                                aiCorrectionRounds = nextCorrectionRounds,
                                awaitingAiCorrection = canRetry,
                                generatedProfile = response.profile,
                                messages = state.profileOnboarding.messages + ProfileOnboardingMessage(
                                    role = ProfileOnboardingMessageRole.ASSISTANT,
                                    text = response.message
                                ),
                                finalError = if (canRetry || response.complete) {
                                    null
                                } else {
                                    "پروفایل پس از چند تلاش هنوز کامل نشد؛ می\u200cتوانید از ابتدا دوباره شروع کنید."
                                }
                            )
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // A thrown message is capped at 240 characters, and the fixed text is used
                        // when it is null.
                        it.copy(
                            profileOnboarding = it.profileOnboarding.copy(
                                isSending = false,
                                finalError = error.message?.take(240) ?: "تکمیل نهایی پروفایل انجام نشد."
                            )
                        )
                    }
                }
        }
    }

}
