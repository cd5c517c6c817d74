/*
 * Builds the request for the AI workout coach from a finished workout summary, the saved history,
 * the weekly program and an optional profile. build finds the saved history entry holding the same
 * sets as the summary and picks up to four other workouts, newest first. It joins today's plan,
 * the current workout, those recent workouts and the weekly analytics into one
 * AiWorkoutCoachRequest. trainingMetrics turns rep records into averages and extremes for the
 * whole workout, each recent workout, each exercise group and each set, and values are rounded
 * before they are sent.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ExerciseAvailability
import com.torvalia.app.model.ExerciseCatalog
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutHistoryEntry
import com.torvalia.app.model.WorkoutSummary
import com.torvalia.app.model.assistantEquipmentNames
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.ranges.coerceAtLeast

object AiWorkoutCoachContextBuilder {
    /**
     * Prefers values from the matched history entry and falls back to the summary when no entry
     * matches, so the request still builds before the workout is saved. nowEpochMs and timeZone
     * decide which week the weekly analytics cover.
     */
    fun build(
        summary: WorkoutSummary,
        history: List<WorkoutHistoryEntry>,
        program: WeeklyProgram,
        profile: FitnessProfile? = null,
        preferences: AiWorkoutCoachPreferences = AiWorkoutCoachPreferences(),
        healthConnect: AiHealthConnectContext? = null,
        nowEpochMs: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): AiWorkoutCoachRequest {
        // The saved history entry for this workout is the one holding exactly the same logged sets.
        val summarySetIds = summary.loggedSets.map { it.id }.toSet()
        // An empty summary skips the lookup and leaves currentEntry null, so a workout with no
        // sets never matches a saved entry that also has no sets.
        val currentEntry = summarySetIds
            .takeIf { it.isNotEmpty() }
            ?.let { setIds ->
                history.firstOrNull { entry -> entry.sets.map { it.id }.toSet() == setIds }
            }
        // This removes only the matched entry. If nothing matched, every history entry can appear
        // here, including a saved copy of this same workout.
        val previousWorkouts = history
            .asSequence()
            .filterNot { entry -> entry.id == currentEntry?.id }
            .sortedByDescending { it.completedAtEpochMs }
            .take(MAX_PREVIOUS_WORKOUTS)
            .toList()
        val latestSetTime = summary.loggedSets.maxOfOrNull { it.completedAtEpochMs }
        // Picks the saved completion time first, then the newest set time, then now. For example,
        // with no matching entry and sets finished at 1000 and 5000, this gives 5000.
        val completedAtEpochMs = currentEntry?.completedAtEpochMs ?: latestSetTime ?: nowEpochMs
        val currentMetrics = summary.loggedSets.trainingMetrics()
        // The full history goes in, including the current entry, so this week's counts include the
        // workout just finished.
        val weekly = WeeklyTrainingAnalytics.dashboard(
            program = program,
            history = history,
            nowEpochMs = nowEpochMs,
            timeZone = timeZone,
        )

        // Only the first MAX_PLAN_EXERCISES routine items go into todayPlan. A day with 10 items
        // sends 8.
        return AiWorkoutCoachRequest(
            profile = profile?.toCoachProfile(),
            todayPlan = AiWorkoutCoachTodayPlan(
                dayId = summary.workoutDay?.stableId ?: "unknown",
                exercises = summary.routine.take(MAX_PLAN_EXERCISES).map { item ->
                    AiWorkoutCoachPlanExercise(
                        exerciseId = item.exercise.stableId,
                        title = item.displayTitle,
                        sets = item.sets,
                        reps = item.reps,
                        repTargets = item.setRepTargets,
                        cameraCounted = ExerciseCatalog
                            .definition(item.exercise)
                            .availability == ExerciseAvailability.LIVE_COUNTING,
                    )
                },
            ),
            recentWorkouts = previousWorkouts.map { entry -> entry.recentSnapshot(program) },
            availableEquipment = profile?.assistantEquipmentNames().orEmpty(),
            preferences = preferences,
            workout = AiWorkoutCoachWorkout(
                completedAtEpochMs = completedAtEpochMs,
                totalCameraCountedReps = currentEntry?.totalCameraCountedReps ?: summary.completedReps,
                completedSets = summary.completedSets,
                completedReps = summary.completedReps,
                missedSets = summary.skippedSets,
                durationMs = summary.durationMs.coerceAtLeast(0L),
                trackingInterruptionCount = currentEntry?.trackingInterruptionCount
                    ?: summary.trackingInterruptionCount,
                formCueCount = currentEntry?.formCueCount ?: summary.formCueCount,
                averageTempoRepsPerMinute = currentMetrics.averageTempoRepsPerMinute,
                averageRangeOfMotionPercent = currentMetrics.averageRangeOfMotionPercent,
                averageSymmetryPercent = currentMetrics.averageSymmetryPercent,
                fastestRepDurationMs = currentMetrics.fastestRepDurationMs,
                slowestRepDurationMs = currentMetrics.slowestRepDurationMs,
                sets = summary.loggedSets.map { it.setSnapshot() },
            ),
            weekly = AiWorkoutCoachWeekly(
                startEpochMs = weekly.window.startEpochMs,
                endExclusiveEpochMs = weekly.window.endExclusiveEpochMs,
                plannedDayCount = weekly.adherence.plannedDayCount,
                completedPlannedDayCount = weekly.adherence.completedPlannedDayCount,
                duePlannedDayCount = weekly.adherence.duePlannedDayCount,
                completedDuePlannedDayCount = weekly.adherence.completedDuePlannedDayCount,
                totalCompletedEquivalentSets = weekly.muscleVolume.totalCompletedEquivalentSets,
                muscleGroups = weekly.muscleVolume.groups.map { group ->
                    AiWorkoutCoachMuscleGroup(
                        muscle = group.muscle.label,
                        credits = group.completedEquivalentSets,
                    )
                },
            ),
            healthConnect = healthConnect,
        )
    }

    /**
     * Lowercases enum names with Locale.ROOT so the text does not depend on the device language.
     * Training days and limitations are sorted by stable id so the same profile always gives the
     * same lists. A limitations note that is only whitespace becomes null instead of an empty
     * string.
     */
    private fun FitnessProfile.toCoachProfile() = AiWorkoutCoachProfile(
        goal = goal.name.lowercase(Locale.ROOT),
        experience = experience.name.lowercase(Locale.ROOT),
        currentTrainingStatus = currentTrainingStatus?.stableId,
        trainingDays = trainingDays.map { day -> day.stableId }.sorted(),
        targetWeightKg = targetWeightKg?.oneDecimal(),
        trainingPreference = optionalLimitations
            ?.trim()
            ?.takeIf { text -> text.isNotEmpty() },
        ageYears = ageYears,
        bodyFatPercentage = bodyFatPercentage?.oneDecimal(),
        sessionDurationMinutes = sessionDurationMinutes,
        secondaryGoal = secondaryGoal?.name?.lowercase(Locale.ROOT),
        structuredLimitations = structuredLimitations.map { limitation -> limitation.stableId }.sorted(),
    )

    /**
     * Planned sets come from the current program's routine for that day, not from the plan in
     * force when the workout was logged. missedSets cannot go below zero: 12 planned and 9 done
     * gives 3, and 14 done gives 0.
     */
    private fun WorkoutHistoryEntry.recentSnapshot(program: WeeklyProgram): AiWorkoutCoachRecentWorkout {
        val metrics = sets.trainingMetrics()
        val plannedSets = program.routineFor(workoutDay).sumOf { item -> item.sets }
        val completedSets = sets.size
        return AiWorkoutCoachRecentWorkout(
            workoutDayId = workoutDay.stableId,
            completedAtEpochMs = completedAtEpochMs,
            durationMs = durationMs.coerceAtLeast(0L),
            isCompleted = isCompleted,
            plannedSets = plannedSets,
            completedSets = completedSets,
            completedReps = sets.sumOf { set -> set.completedReps },
            missedSets = (plannedSets - completedSets).coerceAtLeast(0),
            trackingInterruptionCount = trackingInterruptionCount,
            formCueCount = formCueCount,
            averageTempoRepsPerMinute = metrics.averageTempoRepsPerMinute,
            averageRangeOfMotionPercent = metrics.averageRangeOfMotionPercent,
            averageSymmetryPercent = metrics.averageSymmetryPercent,
            exercises = sets.groupBy { set -> "${set.exerciseId}\u0000${set.exerciseTitle}" }
                .values.map { exerciseSets ->
                    exerciseSets.exerciseSummary(exerciseSets.first().exerciseTitle)
                },
        )
    }

    /**
     * Sets without a weight or RIR are left out of those averages, not counted as zero. For
     * example, weights 60.0 and 62.5 plus one unweighted set give an average of 61.3 (61.25 × 10 =
     * 612.5 rounds up to 613) and a maximum of 62.5. The exerciseId falls back to an empty string
     * only when the list is empty.
     */
    private fun List<LoggedSet>.exerciseSummary(exerciseTitle: String): AiWorkoutCoachExerciseSummary {
        val metrics = trainingMetrics()
        val weights = mapNotNull { it.weightKg }
        val rirValues = mapNotNull { it.rir }
        return AiWorkoutCoachExerciseSummary(
            exerciseTitle = exerciseTitle,
            setCount = size,
            completedReps = sumOf { it.completedReps },
            averageWeightKg = weights.averageOrNull()?.oneDecimal(),
            maximumWeightKg = weights.maxOrNull()?.oneDecimal(),
            averageRir = rirValues.map { it.toDouble() }.averageOrNull()?.oneDecimal(),
            averageTempoRepsPerMinute = metrics.averageTempoRepsPerMinute,
            averageRangeOfMotionPercent = metrics.averageRangeOfMotionPercent,
            averageSymmetryPercent = metrics.averageSymmetryPercent,
            exerciseId = firstOrNull()?.exerciseId.orEmpty(),
        )
    }

    /**
     * Computes metrics from this one set alone. cameraRepsCompleted is null, not 0, when the set
     * has no rep records, which separates sets logged by hand from camera-counted ones. Rest is
     * converted from seconds to milliseconds, so 90 becomes 90000.
     */
    private fun LoggedSet.setSnapshot(): AiWorkoutCoachSet {
        val metrics = listOf(this).trainingMetrics()
        return AiWorkoutCoachSet(
            exerciseTitle = exerciseTitle,
            setNumber = setNumber,
            plannedReps = plannedReps,
            cameraRepsCompleted = repRecords.size.takeIf { count -> count > 0 },
            actualReps = completedReps,
            weightKg = weightKg?.oneDecimal(),
            loadEquipment = loadEquipment.stableId,
            loadScope = loadScope.stableId,
            rir = rir,
            restMs = restAfterSeconds?.times(1000),
            averageTempoRepsPerMinute = metrics.averageTempoRepsPerMinute,
            averageRangeOfMotionPercent = metrics.averageRangeOfMotionPercent,
            averageSymmetryPercent = metrics.averageSymmetryPercent,
            averageConsistencyPercent = metrics.averageConsistencyPercent,
            averageBottomPauseMs = metrics.averageBottomPauseMs,
            averageTopPauseMs = metrics.averageTopPauseMs,
            completedAtEpochMs = completedAtEpochMs,
            exerciseId = exerciseId,
        )
    }

    /**
     * Reps without a quality record still count toward tempo and the fastest and slowest
     * durations, but not toward the range-of-motion, symmetry, consistency or pause averages.
     * Symmetry and consistency also skip reps where that value is null. As a result, each average
     * can be based on a different number of reps.
     */
    private fun List<LoggedSet>.trainingMetrics(): Metrics {
        val recordedReps = flatMap { it.repRecords }
        val qualities = recordedReps.mapNotNull { it.quality }
        return Metrics(
            averageTempoRepsPerMinute = recordedReps
                .map { it.cadenceRepsPerMinute }
                .averageOrNull()
                ?.oneDecimal(),
            averageRangeOfMotionPercent = qualities
                .map { it.rangeOfMotionPercent }
                .averageIntOrNull(),
            averageSymmetryPercent = qualities
                .mapNotNull { it.symmetryPercent }
                .averageIntOrNull(),
            averageConsistencyPercent = qualities
                .mapNotNull { it.consistencyPercent }
                .averageIntOrNull(),
            averageBottomPauseMs = qualities.map { it.bottomPauseMs }.averageLongOrNull(),
            averageTopPauseMs = qualities.map { it.topPauseMs }.averageLongOrNull(),
            fastestRepDurationMs = recordedReps.minByOrNull { it.durationMs }?.durationMs,
            slowestRepDurationMs = recordedReps.maxByOrNull { it.durationMs }?.durationMs,
        )
    }

    /**
     * Returns null for an empty list instead of the NaN that average() gives for an empty list, so
     * missing data reaches the request as null.
     */
    private fun List<Double>.averageOrNull(): Double? = takeIf { it.isNotEmpty() }?.average()

    /**
     * Rounds the mean to the nearest whole number: 80, 85 and 86 average 83.67, which becomes 84.
     */
    private fun List<Int>.averageIntOrNull(): Int? = takeIf { it.isNotEmpty() }
        ?.average()
        ?.roundToInt()

    /**
     * Same empty-list rule as averageIntOrNull, but the mean is rounded to a Long for values in
     * milliseconds.
     */
    private fun List<Long>.averageLongOrNull(): Long? = takeIf { it.isNotEmpty() }
        ?.average()
        ?.roundToLong()

    /**
     * Rounds to one decimal place: 12.34 becomes 123.4, then 123, then 12.3.
     */
    private fun Double.oneDecimal(): Double = (this * 10.0).roundToInt() / 10.0

    /**
     * Each field is null when no rep supplies that value, so empty sets and sets logged by hand
     * give all-null metrics.
     */
    private data class Metrics(
        val averageTempoRepsPerMinute: Double?,
        val averageRangeOfMotionPercent: Int?,
        val averageSymmetryPercent: Int?,
        val averageConsistencyPercent: Int?,
        val averageBottomPauseMs: Long?,
        val averageTopPauseMs: Long?,
        val fastestRepDurationMs: Long?,
        val slowestRepDurationMs: Long?,
    )

    /**
     * Limits how many routine items todayPlan carries.
     */
    private const val MAX_PLAN_EXERCISES = 8
    /**
     * Limits how many earlier workouts go into recentWorkouts.
     */
    private const val MAX_PREVIOUS_WORKOUTS = 4
}
