/*
 * Plain holder of an exercise's instructional text and lists.
 */
package com.torvalia.app.model

data class ExerciseEducation(
    val overview: String,
    val benefits: List<String>,
    val steps: List<String>,
    val cues: List<String>,
    val equipment: String,
    val pattern: String
)
