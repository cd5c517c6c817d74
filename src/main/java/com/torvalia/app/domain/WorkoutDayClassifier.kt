/*
 * Labels each day of a weekly program as rest, high-volume, light, lower-body, upper-body or
 * normal training. classify walks the week from Saturday, drops out-of-range durations and passes
 * each day's routine to classifyDay. classifyDay builds per-muscle scores from sets and catalog
 * target roles, then picks a type. typesByDay and typeFor reuse the same path, so all three share
 * the thresholds and muscle sets below. The object holds no mutable state.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ExerciseCatalog
import com.torvalia.app.model.ExerciseTargetRole
import com.torvalia.app.model.MuscleGroup
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutDayType

object WorkoutDayClassifier {

    /**
     * Saturday-first week order; it fixes the order of classify's result list and of typesByDay's
     * keys.
     */
    val persianWeekOrder: List<WorkoutDay> = listOf(
        WorkoutDay.SATURDAY,
        WorkoutDay.SUNDAY,
        WorkoutDay.MONDAY,
        WorkoutDay.TUESDAY,
        WorkoutDay.WEDNESDAY,
        WorkoutDay.THURSDAY,
        WorkoutDay.FRIDAY
    )

    /**
     * Returns exactly seven classifications, one per day, even for days absent from the duration
     * map; a missing or null entry just leaves that day's duration unknown.
     */
    fun classify(
        program: WeeklyProgram,
        durationMinutesByDay: Map<WorkoutDay, Int?> = emptyMap()
    ): List<WorkoutDayClassification> {
        return persianWeekOrder.map { day ->
            val routine = program.routineFor(day)
            // Durations outside 1..MAX_DURATION_MINUTES are treated as unknown.
            val duration = durationMinutesByDay[day]?.takeIf { it in 1..MAX_DURATION_MINUTES }
            classifyDay(day, routine, duration)
        }
    }

    fun typesByDay(
        program: WeeklyProgram,
        durationMinutesByDay: Map<WorkoutDay, Int?> = emptyMap()
    ): LinkedHashMap<WorkoutDay, WorkoutDayType> {
        // The LinkedHashMap keeps persianWeekOrder as its iteration order, which a plain map would
        // not promise.
        return linkedMapOf<WorkoutDay, WorkoutDayType>().also { typesByDay ->
        classify(program, durationMinutesByDay).forEach { classification ->
            typesByDay[classification.day] = classification.type
        }
    }
    }

    /**
     * Classifies a single routine without a program; the duration passes the same
     * 1..MAX_DURATION_MINUTES filter as in classify, so both paths give the same type.
     */
    fun typeFor(
        day: WorkoutDay,
        routine: List<RoutineItem>,
        durationMinutes: Int? = null
    ): WorkoutDayType {
        val duration = durationMinutes?.takeIf { it in 1..MAX_DURATION_MINUTES }
        return classifyDay(day, routine, duration).type
    }

    private fun classifyDay(
        day: WorkoutDay,
        routine: List<RoutineItem>,
        durationMinutes: Int?
    ): WorkoutDayClassification {
        // Per-muscle score: sets weighted by how strongly each exercise targets the muscle.
        val scores = linkedMapOf<MuscleGroup, Double>()
        routine.forEach { item ->
            val setWeight = item.sets.toDouble()
            ExerciseCatalog.exerciseTargets(item.exercise).forEach { target ->
                val roleWeight = when (target.role) {
                    ExerciseTargetRole.PRIMARY -> PRIMARY_ROLE_WEIGHT
                    ExerciseTargetRole.SECONDARY -> SECONDARY_ROLE_WEIGHT
                    ExerciseTargetRole.STABILIZER -> STABILIZER_ROLE_WEIGHT
                }
                // Scores accumulate across exercises, so a muscle hit by several exercises sums
                // their weighted sets.
                scores[target.muscle] = (scores[target.muscle] ?: 0.0) + (setWeight * roleWeight)
            }
        }

        val totalSets = routine.sumOf { it.sets }
        val totalRepTargets = routine.sumOf { it.totalReps }
        // Muscles in neither region set still appear in muscleGroups but add nothing to either
        // region score or to targetedMuscleScore.
        val lowerBodyScore = scores.filterKeys { it in LOWER_BODY_MUSCLES }.values.sum()
        val upperBodyScore = scores.filterKeys { it in UPPER_BODY_MUSCLES }.values.sum()
        val targetedMuscleScore = lowerBodyScore + upperBodyScore

        // Branches are tried in order, so volume and lightness outrank region. Example: 8 sets and
        // 100 reps with no duration fail both volume tests (8 < 14) and the light test (8 > 6);
        // with lower 5.0 and upper 2.0, 5.0 >= 7.0 * 0.66 = 4.62 gives LOWER_BODY.
        val type = when {
            routine.isEmpty() -> WorkoutDayType.REST
            isHighVolume(routine.size, totalSets, totalRepTargets, durationMinutes) -> WorkoutDayType.HIGH_VOLUME_TRAINING
            isLightTraining(totalSets, totalRepTargets, durationMinutes) -> WorkoutDayType.LIGHT_TRAINING
            // The positive-total guard keeps a routine whose targets lie outside both region sets
            // from matching at 0 >= 0; such a day falls through to NORMAL_TRAINING.
            targetedMuscleScore > 0.0 && lowerBodyScore >= targetedMuscleScore * BODY_REGION_DOMINANCE -> WorkoutDayType.LOWER_BODY
            targetedMuscleScore > 0.0 && upperBodyScore >= targetedMuscleScore * BODY_REGION_DOMINANCE -> WorkoutDayType.UPPER_BODY
            else -> WorkoutDayType.NORMAL_TRAINING
        }

        return WorkoutDayClassification(
            day = day,
            type = type,
            exerciseCount = routine.size,
            totalSets = totalSets,
            totalRepTargets = totalRepTargets,
            durationMinutes = durationMinutes,
            muscleGroups = scores.keys.toSet(),
            lowerBodyScore = lowerBodyScore,
            upperBodyScore = upperBodyScore
        )
    }

    /**
     * Any one of four rules is enough: many sets, fewer sets with many reps, a long session with
     * moderate sets, or many exercises with moderate sets. Example: 15 sets and 200 reps qualify
     * through the second rule.
     */
    private fun isHighVolume(
        exerciseCount: Int,
        totalSets: Int,
        totalRepTargets: Int,
        durationMinutes: Int?
    ): Boolean {
        return totalSets >= HIGH_VOLUME_SET_THRESHOLD ||
            (totalSets >= HIGH_VOLUME_REDUCED_SET_THRESHOLD && totalRepTargets >= HIGH_VOLUME_REP_THRESHOLD) ||
            (durationMinutes != null && durationMinutes >= HIGH_VOLUME_DURATION_THRESHOLD && totalSets >= HIGH_VOLUME_DURATION_SET_THRESHOLD) ||
            (exerciseCount >= HIGH_EXERCISE_COUNT_THRESHOLD && totalSets >= HIGH_EXERCISE_SET_THRESHOLD)
    }

    /**
     * Light means few sets and reps with a short or unknown duration, or a very short known
     * session with up to 8 sets; for example 7 sets in 20 minutes is light even though 7 >
     * LIGHT_SET_THRESHOLD.
     */
    private fun isLightTraining(totalSets: Int, totalRepTargets: Int, durationMinutes: Int?): Boolean {
        return (
            totalSets <= LIGHT_SET_THRESHOLD &&
                totalRepTargets <= LIGHT_REP_THRESHOLD &&
                (durationMinutes == null || durationMinutes <= LIGHT_DURATION_THRESHOLD)
            ) || (
            durationMinutes != null &&
                durationMinutes <= VERY_LIGHT_DURATION_THRESHOLD &&
                totalSets <= VERY_LIGHT_SET_THRESHOLD
            )
    }

    private const val HIGH_VOLUME_SET_THRESHOLD = 18
    private const val HIGH_VOLUME_REDUCED_SET_THRESHOLD = 14
    private const val HIGH_VOLUME_REP_THRESHOLD = 180
    private const val HIGH_VOLUME_DURATION_THRESHOLD = 75
    private const val HIGH_VOLUME_DURATION_SET_THRESHOLD = 10
    private const val HIGH_EXERCISE_COUNT_THRESHOLD = 7
    private const val HIGH_EXERCISE_SET_THRESHOLD = 12
    private const val LIGHT_SET_THRESHOLD = 6
    private const val LIGHT_REP_THRESHOLD = 90
    private const val LIGHT_DURATION_THRESHOLD = 45
    private const val VERY_LIGHT_DURATION_THRESHOLD = 25
    private const val VERY_LIGHT_SET_THRESHOLD = 8
    private const val MAX_DURATION_MINUTES = 600
    /**
     * Role weights scale each set's contribution to classifyDay's per-muscle scores.
     */
    private const val PRIMARY_ROLE_WEIGHT = 1.0
    private const val SECONDARY_ROLE_WEIGHT = 0.65
    private const val STABILIZER_ROLE_WEIGHT = 0.35
    /**
     * Share of targetedMuscleScore one region needs for a region type; because twice this exceeds
     * 1, only one region can reach it when the total is positive.
     */
    private const val BODY_REGION_DOMINANCE = 0.66

    /**
     * Muscle groups summed into lowerBodyScore.
     */
    private val LOWER_BODY_MUSCLES = setOf(
        MuscleGroup.QUADRICEPS,
        MuscleGroup.HAMSTRINGS,
        MuscleGroup.GLUTES,
        MuscleGroup.GLUTE_MEDIUS,
        MuscleGroup.ADDUCTORS,
        MuscleGroup.HIP_FLEXORS,
        MuscleGroup.CALVES,
        MuscleGroup.SOLEUS,
        MuscleGroup.TIBIALIS_ANTERIOR
    )

    /**
     * Muscle groups summed into upperBodyScore; together with LOWER_BODY_MUSCLES they decide the
     * region types.
     */
    private val UPPER_BODY_MUSCLES = setOf(
        MuscleGroup.CHEST,
        MuscleGroup.SHOULDERS,
        MuscleGroup.REAR_DELTS,
        MuscleGroup.ROTATOR_CUFF,
        MuscleGroup.TRAPS,
        MuscleGroup.RHOMBOIDS,
        MuscleGroup.UPPER_BACK,
        MuscleGroup.LATS,
        MuscleGroup.TRICEPS,
        MuscleGroup.BICEPS,
        MuscleGroup.BRACHIALIS,
        MuscleGroup.FOREARMS
    )
}
