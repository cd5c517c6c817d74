/*
 * Pairs a difficulty level with its rationale, progressions and regressions; each must be
 * non-blank or non-empty.
 */
package com.torvalia.app.model

data class ExerciseVariantDifficulty(
    val level: ExerciseDifficultyLevel,
    val rationale: String,
    val progressions: List<String>,
    val regressions: List<String>,
) {
    init {
        require(rationale.isNotBlank())
        require(progressions.isNotEmpty())
        require(regressions.isNotEmpty())
    }
}
