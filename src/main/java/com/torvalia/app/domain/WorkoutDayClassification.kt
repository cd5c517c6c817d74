/*
 * Holds one day's classification: the chosen type, plus the totals, the checked duration, the
 * targeted muscles and the region scores it was based on.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.MuscleGroup
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutDayType

data class WorkoutDayClassification(
    val day: WorkoutDay,
    val type: WorkoutDayType,
    val exerciseCount: Int,
    val totalSets: Int,
    val totalRepTargets: Int,
    val durationMinutes: Int?,
    val muscleGroups: Set<MuscleGroup>,
    val lowerBodyScore: Double,
    val upperBodyScore: Double
)
