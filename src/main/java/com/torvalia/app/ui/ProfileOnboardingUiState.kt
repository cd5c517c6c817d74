/*
 * Immutable snapshot of a step-by-step profile onboarding chat, holding its messages, answers
 * keyed by string, AI correction progress, the draft being built, and sending, completion and
 * error status.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.ProfileOnboardingDraft

/**
 * Defaults describe a fresh session at the first question with no answers, and totalQuestions is
 * read from the shared question list each time an instance is built with the default.
 */
data class ProfileOnboardingUiState(
    val isConfigured: Boolean = false,
    val messages: List<ProfileOnboardingMessage> = emptyList(),
    val answers: Map<String, String> = emptyMap(),
    val currentQuestionIndex: Int = 0,
    val totalQuestions: Int = PROFILE_ONBOARDING_QUESTIONS.size,
    val canSkipCurrentQuestion: Boolean = false,
    val awaitingAiCorrection: Boolean = false,
    val pendingAiQuestion: String? = null,
    val aiCorrectionRounds: Int = 0,
    val draft: ProfileOnboardingDraft = ProfileOnboardingDraft(),
    val isSending: Boolean = false,
    val isComplete: Boolean = false,
    val errorMessage: String? = null,
)
