/*
 * Pairs a muscle name with its credits value, stored as a Double.
 */
package com.torvalia.app.domain

data class AiWorkoutCoachMuscleGroup(
    val muscle: String,
    val credits: Double,
)
