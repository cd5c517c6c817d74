package com.torvalia.app.domain

/** Result of advancing the assistant dialogue. */
data class HealthDialogueTransition(
    val state: HealthAssistantDialogueState,
    val reasonCode: String,
)
