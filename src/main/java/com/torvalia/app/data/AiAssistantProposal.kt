/*
 * Describes one proposal as a flat record in which every field except kind, title and summary has
 * a default (null, empty list or false).
 */
package com.torvalia.app.data

import java.util.UUID

/**
 * A proposal built without an id gets a fresh random UUID string.
 */
data class AiAssistantProposal(
    val id: String = UUID.randomUUID().toString(),
    val kind: String,
    val title: String,
    val summary: String,
    val dayId: String? = null,
    val routineIndex: Int? = null,
    val exerciseId: String? = null,
    val replacementExerciseId: String? = null,
    val sets: Int? = null,
    val reps: Int? = null,
    val restType: String? = null,
    val restSeconds: Int? = null,
    val routineDraft: AiAssistantRoutineDraft? = null,
    val nutritionTargets: AiAssistantNutritionTargets? = null,
    val foods: List<AiAssistantFoodSuggestion> = emptyList(),
    val waterMilliliters: List<Int> = emptyList(),
    val plannedMeals: List<AiAssistantPlannedMeal> = emptyList(),
    val applied: Boolean = false,
)
