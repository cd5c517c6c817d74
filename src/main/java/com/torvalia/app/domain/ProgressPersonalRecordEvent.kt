/*
 * Records one exercise's personal record: load and optional estimated one-rep max in kilograms,
 * reps, equipment, scope and a completed-workout flag.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.LoadEquipment
import com.torvalia.app.model.LoadScope

data class ProgressPersonalRecordEvent(
    val exerciseId: String,
    val exerciseTitle: String,
    val equipment: LoadEquipment,
    val scope: LoadScope,
    val loadKg: Double,
    val estimatedOneRepMaxKg: Double?,
    val reps: Int,
    val completedWorkout: Boolean,
)
