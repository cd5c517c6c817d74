/*
 * Describes one exercise entry in a routine, with optional per-set rep and weight targets and
 * optional membership in a workout group. The init block checks the per-set lists, and the derived
 * getters fall back to uniform reps or missing weights when those lists are empty. Callers read
 * per-set values through the getters rather than the raw lists.
 */
package com.torvalia.app.model

import java.util.UUID

/**
 * The rest defaults read the groupKind argument actually passed, because Kotlin evaluates default
 * values in parameter order.
 */
data class RoutineItem(
    val id: String = UUID.randomUUID().toString(),
    val exercise: ExerciseType,
    val reps: Int = 10,
    val sets: Int = 3,
    val customTitle: String? = null,
    val groupId: String? = null,
    val groupKind: WorkoutGroupKind = WorkoutGroupKind.NONE,
    val transitionRestSeconds: Int = groupKind.defaultTransitionRestSeconds,
    val roundRestSeconds: Int = groupKind.defaultRoundRestSeconds,
    val repTargets: List<Int> = emptyList(),
    val weightTargetsKg: List<Double?> = emptyList(),
) {
    init {
        // Each per-set list is either empty or has one entry per set; for example, sets=3 needs
        // exactly three rep targets, each from 1 to 100.
        require(repTargets.isEmpty() || repTargets.size == sets)
        repTargets.forEach { reps -> require(reps in 1..100) }
        require(weightTargetsKg.isEmpty() || weightTargetsKg.size == sets)
        // Missing weights are allowed; given ones must be finite and within range.
        weightTargetsKg.forEach { weight ->
            require(weight == null || (weight.isFinite() && weight in 0.0..1_000.0))
        }
    }

    /**
     * An empty repTargets list expands the uniform count; for example, sets=3 and reps=10 give
     * [10, 10, 10], so totalReps is 30.
     */
    val setRepTargets: List<Int>
        get() = if (repTargets.size == sets) repTargets else List(sets) { reps }

    val totalReps: Int
        get() = setRepTargets.sum()

    val hasVariableRepTargets: Boolean
        get() = setRepTargets.distinct().size > 1

    val repTargetsLabel: String
        get() = setRepTargets.joinToString(" / ")

    /**
     * An index outside the set range returns reps instead of throwing.
     */
    fun repsForSet(setIndex: Int): Int =
        setRepTargets.getOrElse(setIndex) { reps }

    val setWeightTargetsKg: List<Double?>
        get() = if (weightTargetsKg.size == sets) {
            weightTargetsKg
        } else {
            List(sets) { null }
        }

    /**
     * This returns null both for a set with no weight target and for an index outside the set
     * range.
     */
    fun weightForSet(setIndex: Int): Double? =
        setWeightTargetsKg.getOrNull(setIndex)

    val displayTitle: String
        get() = customTitle?.trim()?.takeIf { it.isNotEmpty() } ?: exercise.title

    /**
     * A CUSTOM entry gets a key derived from its id, so each custom item is tracked separately,
     * while built-in exercises share their stableId.
     */
    val trackingExerciseId: String
        get() = if (exercise == ExerciseType.CUSTOM) {
            "custom_$id"
        } else {
            exercise.stableId
        }

    /**
     * An entry counts as grouped only with both a non-blank groupId and a kind other than NONE.
     */
    val isGrouped: Boolean
        get() = !groupId.isNullOrBlank() && groupKind != WorkoutGroupKind.NONE
}
