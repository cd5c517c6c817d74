/*
 * Immutable per-muscle totals of equivalent sets, attributed reps and source logged sets. Equality
 * and copy cover all eight fields.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.MuscleGroup

data class MuscleVolumeGroup(
    val muscle: MuscleGroup,
    val completedEquivalentSets: Double,
    val primaryEquivalentSets: Double,
    val secondaryEquivalentSets: Double,
    val attributedCompletedReps: Double,
    val sourceLoggedSetCount: Int,
    val completedWorkoutEquivalentSets: Double,
    val endedEarlyWorkoutEquivalentSets: Double,
)
