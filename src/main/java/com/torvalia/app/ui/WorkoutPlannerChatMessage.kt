/*
 * Carries one chat entry's role and text, with optional phase, questions and plan; each gets a
 * fresh random UUID id unless given.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.AiWorkoutPlannerChatPlan
import java.util.UUID

data class WorkoutPlannerChatMessage(
    val id: String = UUID.randomUUID().toString(),
    val role: WorkoutPlannerChatRole,
    val text: String,
    val phase: String? = null,
    val questions: List<String> = emptyList(),
    val plan: AiWorkoutPlannerChatPlan? = null
)
