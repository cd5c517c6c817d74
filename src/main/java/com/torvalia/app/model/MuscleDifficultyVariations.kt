/*
 * Groups exercise references into three levels; construction throws IllegalArgumentException
 * unless each level has at least one entry.
 */
package com.torvalia.app.model

data class MuscleDifficultyVariations(
    val beginner: List<MuscleExerciseReference>,
    val intermediate: List<MuscleExerciseReference>,
    val advanced: List<MuscleExerciseReference>
) {
    init {
        require(beginner.isNotEmpty())
        require(intermediate.isNotEmpty())
        require(advanced.isNotEmpty())
    }
}
