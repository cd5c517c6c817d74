/*
 * Finds, for each muscle group, the latest timestamp of a qualifying logged set within a lookback
 * window, then turns those timestamps into a 0..1 intensity that fades as local calendar days
 * pass. The output of latestMappedSetTimestamps is meant to feed intensities, which calls
 * intensity for each muscle. All day arithmetic goes through startOfLocalDay in the caller's time
 * zone, and no state is kept between calls.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ExerciseCatalog
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.MuscleGroup
import com.torvalia.app.model.WorkoutHistoryEntry
import java.util.Calendar
import java.util.TimeZone

object MuscleRecoveryAnalytics {

    fun latestMappedSetTimestamps(
        history: List<WorkoutHistoryEntry>,
        nowEpochMs: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
        lookbackDays: Int = 14,
    ): Map<MuscleGroup, Long> {
        // Any lookbackDays outside 1..31 throws IllegalArgumentException.
        require(lookbackDays in 1..31)
        // The window opens at local midnight lookbackDays days before today, so with 14 any set
        // from 14 days ago counts, but one from 15 days ago does not.
        val earliestLocalDay = startOfLocalDay(nowEpochMs, timeZone).clone() as Calendar
        earliestLocalDay.add(Calendar.DAY_OF_YEAR, -lookbackDays)
        val earliestTimestamp = earliestLocalDay.timeInMillis

        val latestByMuscle = mutableMapOf<MuscleGroup, Long>()
        // The first occurrence of an ID claims it before the other filters run, so a later
        // duplicate is skipped even when the first copy was filtered out.
        val seenSetIds = mutableSetOf<String>()
        history.forEach { entry ->
            entry.sets.forEach { set ->
                // Sets without their own timestamp fall back to the workout's completion time
                val timestamp = set.completedAtEpochMs.takeIf { it > 0L } ?: entry.completedAtEpochMs
                if (set.id.isBlank() || !seenSetIds.add(set.id)) return@forEach
                // The range is inclusive at both ends, so sets timestamped after now are dropped.
                if (timestamp !in earliestTimestamp..nowEpochMs) return@forEach
                if (set.completedReps <= 0 || set.plannedReps <= 0) return@forEach
                val exerciseType = ExerciseType.fromId(set.exerciseId) ?: return@forEach
                // The Long.MIN_VALUE seed lets the first timestamp win, and muscles with no
                // qualifying set stay absent from the result.
                ExerciseCatalog.trainingCredits(exerciseType).forEach { credit ->
                    latestByMuscle[credit.muscle] = maxOf(latestByMuscle[credit.muscle] ?: Long.MIN_VALUE, timestamp)
                }
            }
        }
        return latestByMuscle.toMap()
    }

    /**
     * For example, with CHEST (maxDays 5) last worked 3 local days ago, the result is 1 - 3/10 =
     * 0.7. It is 1.0 on the same day and 0.0 from day 10 on.
     */
    fun intensity(
        muscle: MuscleGroup,
        lastWorkedAtEpochMs: Long,
        nowEpochMs: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): Double {
        val maxDays = MuscleRecoveryCatalog.maximumDays(muscle)
        val days = daysSinceLocalDay(lastWorkedAtEpochMs, nowEpochMs, timeZone, maxDays)
        // Fades linearly to zero over twice the muscle's maximum recovery days
        return (1.0 - days.toDouble() / (maxDays * 2.0)).coerceIn(0.0, 1.0)
    }

    fun intensities(
        lastWorkedAtEpochMsByMuscle: Map<MuscleGroup, Long>,
        nowEpochMs: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): Map<MuscleGroup, Double> = lastWorkedAtEpochMsByMuscle.mapValues { (muscle, timestamp) ->
        intensity(muscle, timestamp, nowEpochMs, timeZone)
    }

    // Counts local calendar days between the two timestamps, stopping just past twice maximumDays
    private fun daysSinceLocalDay(
        lastWorkedAtEpochMs: Long,
        nowEpochMs: Long,
        timeZone: TimeZone,
        maximumDays: Int,
    ): Int {
        // A last-worked day on or after today counts as 0 days, which gives full intensity.
        val lastDay = startOfLocalDay(lastWorkedAtEpochMs, timeZone)
        val currentDay = startOfLocalDay(nowEpochMs, timeZone)
        if (!lastDay.before(currentDay)) return 0

        var days = 0
        val cursor = lastDay.clone() as Calendar
        // Stepping with Calendar counts days shortened or lengthened by a clock change as one
        // each. The cap returns at most maximumDays * 2 + 1, which intensity clamps to 0.
        while (cursor.before(currentDay) && days <= maximumDays * 2) {
            cursor.add(Calendar.DAY_OF_YEAR, 1)
            days += 1
        }
        return days
    }

    /**
     * Each call returns a new Calendar set to local midnight of the timestamp's day.
     */
    private fun startOfLocalDay(timestampMs: Long, timeZone: TimeZone): Calendar =
        Calendar.getInstance(timeZone).apply {
            timeInMillis = timestampMs
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
}
