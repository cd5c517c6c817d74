/*
 * Summarizes a workout's completion, exercise, set and rep counts, and external volume in
 * kilograms.
 */
package com.torvalia.app.domain

data class ProgressWorkoutEvent(
    val completed: Boolean,
    val exerciseCount: Int,
    val setCount: Int,
    val repCount: Int,
    val externalVolumeKg: Double,
)
