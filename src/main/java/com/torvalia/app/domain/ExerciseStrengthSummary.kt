/*
 * Bundles one exercise's strength history into an immutable value: heaviest load, an optional
 * estimated one-rep-max record, latest and previous estimates, trend points, last log time and a
 * progression suggestion.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.LoadEquipment
import com.torvalia.app.model.LoadScope
import com.torvalia.app.model.LoggedSet

/**
 * Heaviest-load fields are non-null while every estimated one-rep-max field is nullable, so a
 * summary can exist without any estimate.
 */
data class ExerciseStrengthSummary(
    val exerciseId: String,
    val exerciseTitle: String,
    val loadEquipment: LoadEquipment = LoadEquipment.OTHER,
    val loadScope: LoadScope = LoadScope.TOTAL,
    val heaviestLoadKg: Double,
    val heaviestLoadSet: LoggedSet,
    val heaviestLoadAtEpochMs: Long,
    val heaviestLoadWorkoutCompleted: Boolean,
    val heaviestLoadTargetMet: Boolean,
    val estimatedOneRepMaxPrKg: Double?,
    val estimatedOneRepMaxPrSet: LoggedSet?,
    val estimatedOneRepMaxPrAtEpochMs: Long?,
    val estimatedOneRepMaxPrWorkoutCompleted: Boolean?,
    val estimatedOneRepMaxPrTargetMet: Boolean?,
    val latestEstimatedOneRepMaxKg: Double?,
    val previousEstimatedOneRepMaxKg: Double?,
    val trendPoints: List<StrengthTrendPoint>,
    val lastLoggedAtEpochMs: Long,
    val suggestion: ProgressionSuggestion
)
