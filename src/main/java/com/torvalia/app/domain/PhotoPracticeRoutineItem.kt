/*
 * Describes one routine item, with reps or duration kept as text.
 */
package com.torvalia.app.domain

data class PhotoPracticeRoutineItem(
    val title: String,
    val cue: String,
    val sets: Int,
    val repsOrDuration: String,
)
