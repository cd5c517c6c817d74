/*
 * Carries a week's completed-set total, per-group volumes, coverage and per-muscle last-worked
 * times, which default to empty.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.MuscleGroup

data class WeeklyMuscleVolume(
    val totalCompletedEquivalentSets: Double,
    val groups: List<MuscleVolumeGroup>,
    val coverage: MuscleVolumeCoverage,
    val lastWorkedAtEpochMsByMuscle: Map<MuscleGroup, Long> = emptyMap()
)
