/*
 * Selects which performance metric to calculate, and every variant carries the period it covers.
 */
package com.torvalia.app.data

import com.torvalia.app.model.MuscleGroup

/**
 * Because period is declared on the interface, each variant must supply it and callers can read it
 * without matching on the variant.
 */
sealed interface PerformanceCalculationRequest {
    val period: PerformancePeriod

    /**
     * muscle is the only extra parameter any variant takes, and it defaults to null when omitted.
     */
    data class WorkoutVolume(
        override val period: PerformancePeriod,
        val muscle: MuscleGroup? = null,
    ) : PerformanceCalculationRequest

    data class CalorieTotal(
        override val period: PerformancePeriod,
    ) : PerformanceCalculationRequest

    data class WorkoutDuration(
        override val period: PerformancePeriod,
    ) : PerformanceCalculationRequest

    data class CompletedRepetitions(
        override val period: PerformancePeriod,
    ) : PerformanceCalculationRequest

    data class Adherence(
        override val period: PerformancePeriod,
    ) : PerformanceCalculationRequest

    data class WeeklyProgress(
        override val period: PerformancePeriod,
    ) : PerformanceCalculationRequest
}
