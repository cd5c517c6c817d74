/*
 * Models the outcome of each performance calculation as one of six immutable variants of a sealed
 * interface, each pairing its figures with the period and source metadata they came from. Every
 * variant fixes its own unit in its body, so a consumer can read the unit without knowing which
 * variant it holds. Because the interface is sealed, a `when` over a result can cover all variants
 * without an else branch.
 */
package com.torvalia.app.data

import com.torvalia.app.model.MuscleGroup

sealed interface PerformanceCalculationResult {
    val period: PerformancePeriod
    val sourceMetadata: PerformanceSourceMetadata
    val unit: PerformanceUnit

    data class CalorieTotal(
        override val period: PerformancePeriod,
        override val sourceMetadata: PerformanceSourceMetadata,
        val totalCaloriesKcal: Long,
        val entryCount: Int,
    ) : PerformanceCalculationResult {
        /**
         * Declared in the class body rather than the constructor, so the unit is left out of the
         * generated equals, hashCode, copy and toString, and callers cannot override it.
         */
        override val unit: PerformanceUnit = PerformanceUnit.KILOCALORIES
    }

    data class CompletedRepetitions(
        override val period: PerformancePeriod,
        override val sourceMetadata: PerformanceSourceMetadata,
        val completedRepetitions: Int,
        val workoutCount: Int,
    ) : PerformanceCalculationResult {
        override val unit: PerformanceUnit = PerformanceUnit.REPETITIONS
    }

    data class WorkoutDuration(
        override val period: PerformancePeriod,
        override val sourceMetadata: PerformanceSourceMetadata,
        val durationMs: Long,
        val workoutCount: Int,
        val completedWorkoutCount: Int,
    ) : PerformanceCalculationResult {
        override val unit: PerformanceUnit = PerformanceUnit.MILLISECONDS
    }

    data class Adherence(
        override val period: PerformancePeriod,
        override val sourceMetadata: PerformanceSourceMetadata,
        val adherenceToDatePercent: Double?,
        val wholeWeekProgressPercent: Double?,
        val plannedDayCount: Int,
        val duePlannedDayCount: Int,
        val completedDuePlannedDayCount: Int,
    ) : PerformanceCalculationResult {
        override val unit: PerformanceUnit = PerformanceUnit.PERCENT
    }

    data class WorkoutVolume(
        override val period: PerformancePeriod,
        override val sourceMetadata: PerformanceSourceMetadata,
        val totalEquivalentSets: Double,
        val selectedMuscle: MuscleGroup? = null,
        val selectedMuscleEquivalentSets: Double? = null,
        val coverage: PerformanceCoverage,
    ) : PerformanceCalculationResult {
        override val unit: PerformanceUnit = PerformanceUnit.EQUIVALENT_SETS
    }

    /**
     * The deltas are stored as passed in, not derived from the current and previous fields, so
     * whoever builds this must keep them consistent.
     */
    data class WeeklyProgress(
        override val period: PerformancePeriod,
        override val sourceMetadata: PerformanceSourceMetadata,
        val previousPeriod: PerformancePeriod,
        val currentCompletedRepetitions: Int,
        val previousCompletedRepetitions: Int,
        val completedRepetitionDelta: Int,
        val currentEquivalentSets: Double,
        val previousEquivalentSets: Double,
        val equivalentSetDelta: Double,
    ) : PerformanceCalculationResult {
        /**
         * Composite because this variant mixes repetition counts with equivalent sets rather than
         * reporting one unit.
         */
        override val unit: PerformanceUnit = PerformanceUnit.COMPOSITE
    }
}
