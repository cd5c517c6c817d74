/*
 * Holds one suggested replacement exercise by id, with a title and its stated reason.
 */
package com.torvalia.app.domain

data class AiExerciseAlternative(
    val exerciseId: String,
    val title: String,
    val reason: String,
)
