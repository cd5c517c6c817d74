/*
 * Holds one immutable snapshot of a workout session screen: the routine and position in it, set
 * and rep counters, tracking and form-alert status, pause, camera errors, and any pending set log
 * or rest period. The derived getters read the routine item at itemIndex and its set at setIndex,
 * so those two indexes decide which planned reps and weight are shown.
 */
package com.torvalia.app.ui

import com.torvalia.app.domain.CameraCalibrationResult
import com.torvalia.app.domain.FormAlert
import com.torvalia.app.domain.FormRule
import com.torvalia.app.model.RepRecord
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WorkoutDay

data class WorkoutUiState(
    val workoutDay: WorkoutDay,
    val routine: List<RoutineItem>,
    val cameraCheck: CameraCalibrationResult,
    val isPracticeMode: Boolean = false,
    val isCameraCheckConfirmed: Boolean = false,
    val itemIndex: Int = 0,
    val setIndex: Int = 0,
    val repsCompleted: Int = 0,
    val totalCompletedReps: Int = 0,
    val totalLoggedReps: Int = 0,
    val trackingValid: Boolean = false,
    val trackingGracePeriod: Boolean = false,
    val movementPhase: String = "SEEKING_START",
    val repCompletionSignal: Long = 0L,
    val feedback: String = "برای شروع وارد کادر شوید",
    val formAlert: FormAlert? = null,
    val formAlerts: List<FormAlert> = emptyList(),
    val formAlertAnnouncements: List<FormAlert> = emptyList(),
    val formAlertSignal: Long = 0L,
    val enabledFormRules: Set<FormRule> = emptySet(),
    val speedAlertSignal: Long = 0L,
    val isPaused: Boolean = false,
    val cameraError: String? = null,
    val pendingSetLog: PendingSetLog? = null,
    val restState: RestState? = null,
    val lastRepRecord: RepRecord? = null
) {
    /**
     * getOrNull yields null once itemIndex passes the routine's end, for example index 3 in a
     * three-item routine, and the getters below then fall back to 0 or null.
     */
    val currentItem: RoutineItem? get() = routine.getOrNull(itemIndex)
    val currentPlannedReps: Int get() = currentItem?.repsForSet(setIndex) ?: 0
    val currentPlannedWeightKg: Double? get() = currentItem?.weightForSet(setIndex)
    val totalPlannedReps: Int get() = routine.sumOf { it.totalReps }
    val isLoggingOrResting: Boolean get() = pendingSetLog != null || restState != null
    /**
     * Depends only on the confirmation flag, not on the contents of cameraCheck.
     */
    val isRunningCameraCheck: Boolean get() = !isCameraCheckConfirmed
}
