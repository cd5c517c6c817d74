/*
 * Holds an AI workout planner reply as a headline, rationale lines, coverage entries, day plans,
 * warnings and a disclaimer.
 */
package com.torvalia.app.data

data class AiWorkoutPlannerResponse(
    val headline: String,
    val rationale: List<String>,
    val coverage: List<AiWorkoutPlannerCoverage>,
    val days: List<AiWorkoutPlannerDay>,
    val warnings: List<String>,
    val disclaimer: String,
)
