package com.torvalia.app.ui

/**
 * The defaults give an unconfigured, empty, idle state with no error, GENERAL focus and no
 * images waiting to be sent.
 */
data class AssistantChatUiState(
    val isConfigured: Boolean = false,
    val messages: List<AssistantChatMessage> = emptyList(),
    val isSending: Boolean = false,
    val errorMessage: String? = null,
    val showSpecialistActivity: Boolean = false,
    val focus: AssistantChatFocus = AssistantChatFocus.GENERAL,
    val pendingImages: List<String> = emptyList()
)
