/*
 * Holds the planner screen state: generation status, the latest response or error, the applied
 * flag, chat history and approved custom exercise keys, each defaulting to false, null or empty.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.AiWorkoutPlannerResponse

data class WorkoutPlannerUiState(
    val isConfigured: Boolean = false,
    val isGenerating: Boolean = false,
    val response: AiWorkoutPlannerResponse? = null,
    val errorMessage: String? = null,
    val applied: Boolean = false,
    val isFirstRunSelection: Boolean = false,
    val chatMessages: List<WorkoutPlannerChatMessage> = emptyList(),
    val approvedCustomExerciseKeys: Set<String> = emptySet()
)
