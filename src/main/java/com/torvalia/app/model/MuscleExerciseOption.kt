/*
 * Pairs an exercise choice's id and name with reference data.
 */
package com.torvalia.app.model

data class MuscleExerciseOption(
    val stableId: String,
    val displayName: String,
    val reference: MuscleExerciseReference,
    val exerciseType: ExerciseType?,
)
