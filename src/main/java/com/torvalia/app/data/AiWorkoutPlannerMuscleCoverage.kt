/*
 * Holds one muscle's recent training volume, set count, last-trained time and status.
 */
package com.torvalia.app.data

data class AiWorkoutPlannerMuscleCoverage(
    val muscle: String,
    val recentEquivalentSets: Double,
    val recentSetCount: Int,
    val lastTrainedAtEpochMs: Long?,
    val status: String
)
