/*
 * Groups setup checks, coaching cues, common mistakes and safety boundaries; construction throws
 * IllegalArgumentException when any of the four lists is empty.
 */
package com.torvalia.app.model

data class ExerciseVariantSafety(
    val setupChecks: List<String>,
    val coachingCues: List<String>,
    val commonMistakes: List<String>,
    val safetyBoundaries: List<String>,
) {
    init {
        require(setupChecks.isNotEmpty())
        require(coachingCues.isNotEmpty())
        require(commonMistakes.isNotEmpty())
        require(safetyBoundaries.isNotEmpty())
    }
}
