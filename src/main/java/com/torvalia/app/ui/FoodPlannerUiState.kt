/*
 * Immutable planner state combining configuration, generation, applied and first-run flags with an
 * optional error and chat messages.
 */
package com.torvalia.app.ui

data class FoodPlannerUiState(
    val isConfigured: Boolean = false,
    val isGenerating: Boolean = false,
    val errorMessage: String? = null,
    val applied: Boolean = false,
    val isFirstRunSelection: Boolean = false,
    val chatMessages: List<FoodPlannerChatMessage> = emptyList(),
)
