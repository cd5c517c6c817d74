package com.torvalia.app.ui

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import com.torvalia.app.domain.CameraCalibrationResult
import com.torvalia.app.domain.CameraCalibrationTracker
import com.torvalia.app.domain.ExerciseRepCounter
import com.torvalia.app.domain.FormAlert
import com.torvalia.app.domain.FormRule
import com.torvalia.app.domain.FormWarningGate
import com.torvalia.app.domain.WorkoutAdvance
import com.torvalia.app.domain.WorkoutSession
import com.torvalia.app.model.LoadEquipment
import com.torvalia.app.model.LoadScope
import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.RepRecord
import com.torvalia.app.model.RoutineItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private var session: WorkoutSession? = null
    private var counter: ExerciseRepCounter? = null
    private var calibrationTracker: CameraCalibrationTracker? = null
    private var lastCompletedRepAtMs: Long? = null
    private var trackingLostSinceMs: Long? = null
    private val formWarningGate = FormWarningGate()
    private val activeSetLogs = mutableListOf<LoggedSet>()
    private val activeRepRecords = mutableListOf<RepRecord>()
    private val activeSetFormRules = linkedSetOf<FormRule>()
    private val _uiState = MutableStateFlow(GymUiState())

    fun resetCameraCheckForViewChange() {
        val workout = _uiState.value.workout ?: return
        val item = workout.currentItem ?: return
        // No re-check for exercises without live counting, or while paused, staging a log or
        // resting.
        if (!item.exercise.isLiveCounting || workout.isPaused || workout.isLoggingOrResting) return
        // Dropping the counter stops rep counting until a new camera check succeeds.
        counter = null
        formWarningGate.resetCurrentObservation()
        val result = beginCameraCheck(item.exercise)
        _uiState.update {
            it.copy(
                workout = workout.copy(
                    cameraCheck = result,
                    liveCounting = false,
                    trackingLost = false,
                    repInProgress = false,
                    repPhase = "SEEKING_START",
                    liveFeedback = result.feedback,
                    formAlert = null,
                    recentRepRecords = emptyList(),
                    recentFormAlerts = emptyList(),
                    speedWarning = null
                )
            )
        }
    }

    private fun startCountingAfterCameraCheck(workout: WorkoutUiState, check: CameraCalibrationResult) {
        val item = workout.currentItem ?: return
        if (!item.exercise.isLiveCounting) return
        // The counter uses the side resolved by the camera check and the rules enabled for this
        // workout.
        counter = ExerciseRepCounter(item.exercise, check.resolvedSide, workout.enabledFormRules)
        // The tracker is no longer needed once the check has passed.
        calibrationTracker = null
        trackingLostSinceMs = null
        formWarningGate.resetCurrentObservation()
        _uiState.update {
            it.copy(
                workout = workout.copy(
                    cameraCheck = check,
                    liveCounting = true,
                    trackingLost = false,
                    repInProgress = false,
                    repPhase = "SEEKING_START",
                    liveFeedback = "دوربین آماده است؛ حرکت را شروع کنید",
                    formAlert = null,
                    recentRepRecords = emptyList(),
                    recentFormAlerts = emptyList(),
                    speedWarning = null
                )
            )
        }
    }

    private fun suggestedWeightFor(item: RoutineItem, setIndex: Int): Double? {
        // Use the per-set target when every set has one; otherwise reuse the last logged weight for this exercise.
        if (item.weightTargetsKg.size == item.sets) return item.weightForSet(setIndex)
        // Null when this exercise has no earlier logged set in the session.
        return activeSetLogs.lastOrNull { it.exerciseId == item.trackingExerciseId }?.weightKg
    }

    private fun suggestedLoadEquipmentFor(item: RoutineItem, setIndex: Int): LoadEquipment {
        // The last logged equipment wins. Otherwise OTHER is used when a weight is suggested, and
        // NONE when none is.
        activeSetLogs.lastOrNull { it.exerciseId == item.trackingExerciseId }?.loadEquipment?.let { return it }
        return if (suggestedWeightFor(item, setIndex) != null) LoadEquipment.OTHER else LoadEquipment.NONE
    }

    /**
     * This does not save the set; it stages a pending log that saveSetLog or
     * confirmCurrentSetFromGesture later commits.
     */
    fun logCurrentSet() {
        val workout = _uiState.value.workout ?: return
        if (workout.isPaused || workout.isLoggingOrResting) return
        val activeSession = session ?: return
        val item = activeSession.currentItem ?: return
        val cursor = activeSession.cursor
        val plannedReps = item.repsForSet(cursor.setIndex)
        val liveCounting = item.exercise.isLiveCounting
        val isManualLog = !liveCounting
        // A completed cursor has nothing to log. A camera-counted set needs at least one counted
        // rep, while a manual set may be logged at zero.
        if (cursor.isComplete || (liveCounting && cursor.repsCompleted <= 0)) return
        val pending = PendingSetLog(
            routineItemId = item.id,
            exerciseId = item.trackingExerciseId,
            exerciseTitle = item.displayTitle,
            setNumber = cursor.setIndex + 1,
            plannedReps = plannedReps,
            cameraRepsCompleted = if (liveCounting) cursor.repsCompleted else workout.repsCompleted,
            requiresFinalRepCommit = false,
            isManualLog = isManualLog,
            completedAtEpochMs = System.currentTimeMillis(),
            repRecords = activeRepRecords.toList(),
            formAlerts = activeSetFormRules.map { FormAlert(it) },
            suggestedWeightKg = suggestedWeightFor(item, cursor.setIndex),
            suggestedLoadEquipment = suggestedLoadEquipmentFor(item, cursor.setIndex),
            suggestedLoadScope = activeSetLogs.lastOrNull { it.exerciseId == item.trackingExerciseId }?.loadScope
                ?: LoadScope.TOTAL,
            showToBeReworked = activeSession.isCurrentStepLast
        )
        _uiState.update {
            it.copy(
                workout = workout.copy(
                    trackingLost = false,
                    repPhase = "SEEKING_START",
                    liveFeedback = "پیش از ادامه، این ست را ثبت کنید",
                    formAlert = null,
                    recentRepRecords = emptyList(),
                    recentFormAlerts = emptyList(),
                    speedWarning = null,
                    pendingSetLog = pending
                )
            )
        }
        persistWorkoutResume()
    }

    fun confirmCurrentSetFromGesture() {
        val pending = _uiState.value.workout?.pendingSetLog ?: return
        // A manual log with a positive entered count keeps that count. Every other gesture
        // confirmation saves the planned reps.
        val completedReps = if (pending.isManualLog && pending.cameraRepsCompleted > 0) {
            pending.cameraRepsCompleted
        } else {
            pending.plannedReps
        }
        saveSetLog(
            weightKg = pending.suggestedWeightKg,
            completedReps = completedReps,
            rir = null,
            loadEquipment = pending.suggestedLoadEquipment,
            loadScope = pending.suggestedLoadScope
        )
    }

    fun saveSetLog(
        weightKg: Double?,
        completedReps: Int,
        rir: Int?,
        loadEquipment: LoadEquipment,
        loadScope: LoadScope
    ) {
        // Out-of-range input is rejected silently, with no state change. Non-finite weights (NaN,
        // infinity) are refused, and null means no weight.
        if (weightKg != null && (!weightKg.isFinite() || weightKg !in 0.0..1000.0)) return
        if (completedReps !in 1..1000) return
        if (rir != null && rir !in 0..10) return
        val workout = _uiState.value.workout ?: return
        val pending = workout.pendingSetLog ?: return
        val activeSession = session ?: return
        val item = activeSession.currentItem ?: return
        val cursor = activeSession.cursor
        // Drop the save if the session has moved to another item or set since the pending log was
        // built, so a stale form cannot record against the wrong set.
        if (item.id != pending.routineItemId || cursor.setIndex + 1 != pending.setNumber) return
        // A pending log that needs its final rep committed is valid only while the next registered
        // rep would still complete the set.
        val finalRepStateIsCurrent = !pending.requiresFinalRepCommit || activeSession.willCompleteCurrentSetOnNextRep
        if (!finalRepStateIsCurrent) return
        // For camera-counted sets, the rep count must not have changed since the pending log was
        // captured; manual logs and final-rep commits skip this check.
        val cameraStateIsCurrent = pending.requiresFinalRepCommit || pending.isManualLog || cursor.repsCompleted == pending.cameraRepsCompleted
        if (!cameraStateIsCurrent) return
        // Without a weight, equipment is forced to NONE and the scope to TOTAL.
        val normalizedEquipment = if (weightKg == null) LoadEquipment.NONE else loadEquipment
        // With a final-rep commit, registering the rep itself closes the set; otherwise the set is
        // closed directly, whatever reps remain.
        val advance = if (pending.requiresFinalRepCommit) activeSession.registerRep() else activeSession.finishCurrentSet()
        commitSetAndStartRest(
            currentWorkout = workout,
            workoutSession = activeSession,
            loggedSet = LoggedSet(
                exerciseId = pending.exerciseId,
                exerciseTitle = pending.exerciseTitle,
                setNumber = pending.setNumber,
                plannedReps = pending.plannedReps,
                completedReps = completedReps,
                weightKg = weightKg,
                loadEquipment = normalizedEquipment,
                loadScope = if (weightKg == null) LoadScope.TOTAL else loadScope,
                rir = rir,
                repRecords = pending.repRecords.withSetWeight(weightKg),
                completedAtEpochMs = pending.completedAtEpochMs
            ),
            advance = advance,
            speedAlertSignal = workout.speedAlertSignal
        )
    }

    private fun commitSetAndStartRest(
        currentWorkout: WorkoutUiState,
        workoutSession: WorkoutSession,
        loggedSet: LoggedSet,
        advance: WorkoutAdvance,
        speedAlertSignal: Long
    ) {
        // Append before the completion check so the final set is already in activeSetLogs when
        // completeWorkout runs.
        activeSetLogs += loggedSet
        formWarningGate.finishSet()
        val current = workoutSession.cursor
        if (advance == WorkoutAdvance.COMPLETE) {
            completeWorkout(currentWorkout, workoutSession)
            return
        }
        val currentItem = workoutSession.currentItem ?: return
        // The UI state's itemIndex still points at the item just finished, because it is updated
        // only below, so rest durations come from that item. currentItem is already the next one.
        val pausedItem = currentWorkout.routine.getOrNull(currentWorkout.itemIndex)
        val transitionSeconds = when (advance) {
            WorkoutAdvance.GROUP_TRANSITION -> pausedItem?.transitionRestSeconds
            WorkoutAdvance.GROUP_ROUND -> pausedItem?.roundRestSeconds
            else -> null
        }
        val nextText = when (advance) {
            WorkoutAdvance.REP,
            WorkoutAdvance.COMPLETE -> "شروع ست بعدی"
            // The cursor has already advanced, so setIndex + 1 is the 1-based number of the
            // upcoming set.
            WorkoutAdvance.NEXT_SET -> "شروع ست ${current.setIndex + 1}"
            WorkoutAdvance.NEXT_EXERCISE -> "شروع ${currentItem.displayTitle}"
            WorkoutAdvance.GROUP_TRANSITION -> "انتقال خودکار"
            WorkoutAdvance.GROUP_ROUND -> "دور بعدی"
        }
        // elapsedRealtime is monotonic, so the rest timer ignores wall-clock changes.
        val restState = RestState(
            loggedSetId = loggedSet.id,
            startedAtElapsedMs = SystemClock.elapsedRealtime(),
            nextExerciseTitle = nextText,
            incomingTargetsSeconds = transitionSeconds?.coerceIn(0, 600),
            incomingTargetsActive = transitionSeconds != null,
            incomingTitle = when (advance) {
                WorkoutAdvance.GROUP_TRANSITION -> "زمان انتقال"
                WorkoutAdvance.GROUP_ROUND -> "استراحت بین دورها"
                else -> null
            },
            formAlerts = currentWorkout.pendingSetLog?.formAlerts?.takeIf { it.isNotEmpty() }
                ?: activeSetFormRules.map { FormAlert(it) }
        )
        _uiState.update {
            it.copy(
                workout = currentWorkout.copy(
                    pendingSetLog = null,
                    restState = restState,
                    itemIndex = current.itemIndex,
                    setIndex = current.setIndex,
                    repsCompleted = current.repsCompleted,
                    cumulativeReps = current.totalCompletedReps,
                    loggedReps = activeSetLogs.sumOf { logged -> logged.completedReps },
                    trackingLost = false,
                    repInProgress = false,
                    repPhase = "SEEKING_START",
                    liveFeedback = "زمان\u200cسنج استراحت شروع شد",
                    formAlert = null,
                    recentRepRecords = emptyList(),
                    recentFormAlerts = emptyList(),
                    speedAlertSignal = speedAlertSignal,
                    speedWarning = null
                )
            )
        }
        persistWorkoutResume()
    }

    fun startNextSet() {
        val workout = _uiState.value.workout ?: return
        val rest = workout.restState ?: return
        val activeSession = session ?: return
        val item = activeSession.currentItem ?: return
        val previousItem = workout.routine.getOrNull(workout.itemIndex)
        // Without the matching logged set, the next set does not start.
        val loggedIndex = activeSetLogs.indexOfLast { it.id == rest.loggedSetId }
        if (loggedIndex < 0) return
        // Whole seconds, truncated and clamped to the Int range; for example, 90,999 ms of rest
        // gives 90.
        val actualSeconds = ((SystemClock.elapsedRealtime() - rest.startedAtElapsedMs) / 1000L)
            .coerceIn(0, Int.MAX_VALUE.toLong())
            .toInt()
        activeSetLogs[loggedIndex] = activeSetLogs[loggedIndex].copy(
            restSeconds = actualSeconds
        )
        counter = null
        lastCompletedRepAtMs = null
        activeRepRecords.clear()
        activeSetFormRules.clear()
        // Gate history carries across sets of the same exercise and is cleared only when the
        // exercise changes.
        if (previousItem?.exercise != item.exercise) formWarningGate.reset()
        val check = prepareSet(item.exercise)
        val current = activeSession.cursor
        _uiState.update {
            it.copy(
                workout = workout.copy(
                    restState = null,
                    itemIndex = current.itemIndex,
                    setIndex = current.setIndex,
                    repsCompleted = current.repsCompleted,
                    cumulativeReps = current.totalCompletedReps,
                    liveCounting = !item.exercise.isLiveCounting,
                    trackingLost = false,
                    repInProgress = false,
                    repPhase = "SEEKING_START",
                    phaseStartedAtMs = 0L,
                    liveFeedback = check.feedback,
                    formAlert = null,
                    cameraCheck = check,
                    recentRepRecords = emptyList(),
                    recentFormAlerts = emptyList(),
                    enabledFormRules = enabledFormRulesFor(item.exercise),
                    speedWarning = null,
                    restSummary = null
                )
            )
        }
        persistWorkoutResume()
    }
}
