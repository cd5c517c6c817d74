/*
 * Immutable record of one finished set of an exercise: planned reps against camera-counted reps,
 * whether it was logged by hand, per-rep records, form alerts, an optional suggested load and
 * whether it ends the workout.
 */
package com.torvalia.app.ui

import com.torvalia.app.domain.FormAlert
import com.torvalia.app.model.LoadEquipment
import com.torvalia.app.model.LoadScope
import com.torvalia.app.model.RepRecord

/**
 * The default equipment follows the suggested weight: null gives NONE and any weight, such as
 * 20.0, gives OTHER, unless the caller passes one.
 */
data class PendingSetLog(
    val routineItemId: String,
    val exerciseId: String,
    val exerciseTitle: String,
    val setNumber: Int,
    val plannedReps: Int,
    val cameraRepsCompleted: Int,
    val isManualLog: Boolean,
    val requiresFinalRepCommit: Boolean,
    val completedAtEpochMs: Long,
    val repRecords: List<RepRecord> = emptyList(),
    val formAlerts: List<FormAlert> = emptyList(),
    val suggestedWeightKg: Double? = null,
    val suggestedLoadEquipment: LoadEquipment =
        if (suggestedWeightKg == null) LoadEquipment.NONE else LoadEquipment.OTHER,
    val suggestedLoadScope: LoadScope = LoadScope.TOTAL,
    val completesWorkout: Boolean
)
