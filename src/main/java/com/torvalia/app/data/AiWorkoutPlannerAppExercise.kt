/*
 * Catalog exercise: an id and title plus optional aliases, empty by default.
 */
package com.torvalia.app.data

data class AiWorkoutPlannerAppExercise(
    val id: String,
    val title: String,
    val aliases: List<String> = emptyList(),
)
