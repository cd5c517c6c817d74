/*
 * Builds LocalWorkoutAnalytics from logged sets by merging every set's rep records into one list,
 * averaging cadence, range of motion and symmetry, and picking the shortest and longest reps by
 * duration. When a previous history entry is given, compare recomputes the same averages for it
 * and returns the differences as a progress comparison. The entry-based overload only unpacks a
 * history entry and calls the list-based one. Empty inputs give null averages instead of errors.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.RepQuality
import com.torvalia.app.model.RepRecord
import com.torvalia.app.model.WorkoutHistoryEntry
import kotlin.math.roundToInt

object LocalWorkoutAnalyticsCalculator {

    fun analyze(
        sets: List<LoggedSet>,
        completedReps: Int,
        formCueCount: Int,
        trackingInterruptionCount: Int,
        previous: WorkoutHistoryEntry? = null
    ): LocalWorkoutAnalytics {
        // Reps from all sets are merged into one list, so per-set boundaries are lost for every
        // metric below.
        val records: List<RepRecord> = sets.flatMap { it.repRecords }
        // Reps without a quality sample are skipped, so range of motion and symmetry can cover
        // fewer reps than repCount.
        val quality: List<RepQuality> = records.mapNotNull { it.quality }
        val averageTempo = records.map { it.cadenceRepsPerMinute }.averageDoubleOrNull()
        val averageRom = quality.map { it.rangeOfMotionPercent }.averageIntOrNull()?.roundToInt()
        // Symmetry is turned into a difference by subtracting it from 100: a symmetry of 92
        // becomes 8, and samples of 92 and 96 average to 6.
        val leftRightDifference = quality
            .mapNotNull { sample -> sample.symmetryPercent?.let { 100 - it } }
            .averageIntOrNull()
            ?.roundToInt()
        // On ties the first rep in set order is kept, and both values are null when there are no
        // reps.
        val fastestRep = records.minByOrNull { it.durationMs }
        val slowestRep = records.maxByOrNull { it.durationMs }

        // repCount counts rep records, while the comparison uses the caller's completedReps, so
        // the two can differ.
        return LocalWorkoutAnalytics(
            repCount = records.size,
            fastestRep = fastestRep,
            slowestRep = slowestRep,
            averageTempoRepsPerMinute = averageTempo,
            rangeOfMotionTrend = quality.map { it.rangeOfMotionPercent },
            averageRangeOfMotionPercent = averageRom,
            trackingInterruptionCount = trackingInterruptionCount,
            leftRightDifferencePercent = leftRightDifference,
            formCueCount = formCueCount,
            previousSession = previous?.let { compare(completedReps, averageTempo, averageRom, formCueCount, trackingInterruptionCount, it) }
        )
    }

    fun analyze(
        entry: WorkoutHistoryEntry,
        previous: WorkoutHistoryEntry? = null
    ): LocalWorkoutAnalytics = analyze(
        sets = entry.sets,
        completedReps = entry.sets.sumOf { it.completedReps },
        formCueCount = entry.formCueCount,
        trackingInterruptionCount = entry.trackingInterruptionCount,
        previous = previous
    )

    private fun compare(
        currentCompletedReps: Int,
        currentAverageTempo: Double?,
        currentAverageRom: Int?,
        currentFormCueCount: Int,
        currentTrackingInterruptionCount: Int,
        previous: WorkoutHistoryEntry
    ): LocalWorkoutProgressComparison {
        val previousRecords = previous.sets.flatMap { it.repRecords }
        val previousAverageTempo = previousRecords.map { it.cadenceRepsPerMinute }.averageDoubleOrNull()
        val previousAverageRom = previousRecords
            .mapNotNull { it.quality?.rangeOfMotionPercent }
            .averageIntOrNull()
            ?.roundToInt()
        // Summed from each set's completedReps, the same way the entry overload derives the
        // current count.
        val previousCompletedReps = previous.sets.sumOf { it.completedReps }

        return LocalWorkoutProgressComparison(
            previousCompletedAtEpochMs = previous.completedAtEpochMs,
            currentCompletedReps = currentCompletedReps,
            previousCompletedReps = previousCompletedReps,
            repDelta = currentCompletedReps - previousCompletedReps,
            currentAverageTempoRepsPerMinute = currentAverageTempo,
            previousAverageTempoRepsPerMinute = previousAverageTempo,
            tempoDeltaPercent = percentDelta(currentAverageTempo, previousAverageTempo),
            currentAverageRangeOfMotionPercent = currentAverageRom,
            previousAverageRangeOfMotionPercent = previousAverageRom,
            rangeOfMotionDeltaPercent = percentDelta(currentAverageRom?.toDouble(), previousAverageRom?.toDouble()),
            formCueDelta = currentFormCueCount - previous.formCueCount,
            trackingInterruptionDelta = currentTrackingInterruptionCount - previous.trackingInterruptionCount
        )
    }

    private fun percentDelta(current: Double?, previous: Double?): Int? {
        // Returns null when either side has no data or previous is not positive, which avoids
        // dividing by zero. For example, current 33 and previous 30 give (3 / 30) * 100 = 10.
        if (current == null || previous == null || previous <= 0.0) return null
        return (((current - previous) / previous) * 100.0).roundToInt()
    }

    private fun List<Double>.averageDoubleOrNull(): Double? = if (isEmpty()) null else average()
    /**
     * Returns a Double so callers choose the rounding: 71 and 72 average to 71.5, which roundToInt
     * turns into 72.
     */
    private fun List<Int>.averageIntOrNull(): Double? = if (isEmpty()) null else average()
}
