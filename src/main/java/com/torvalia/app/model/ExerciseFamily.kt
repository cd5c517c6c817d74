/*
 * Identifies an exercise family by a stable id, with Persian and English names.
 */
package com.torvalia.app.model

data class ExerciseFamily(
    val stableId: String,
    val persianName: String,
    val englishName: String,
)
