/*
 * One muscle's suggested action and reason, taken from a planner reply's coverage.
 */
package com.torvalia.app.data

data class AiWorkoutPlannerCoverage(
    val muscle: String,
    val action: String,
    val reason: String,
)
