package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.torvalia.app.domain.CameraCalibrationTracker
import com.torvalia.app.domain.ExerciseRepCounter
import com.torvalia.app.domain.FormAlert
import com.torvalia.app.domain.FormRule
import com.torvalia.app.domain.FormWarningGate
import com.torvalia.app.domain.PoseFrame
import com.torvalia.app.domain.WorkoutAdvance
import com.torvalia.app.domain.WorkoutSession
import com.torvalia.app.model.LoadScope
import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.RepRecord
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GymViewModel(
    application: Application
) : AndroidViewModel(application) {
    private var counter: ExerciseRepCounter? = null
    private var calibrationTracker: CameraCalibrationTracker? = null
    private var trackingLostSinceMs: Long? = null
    private var trackingInterruptionCount = 0
    private var formCueCount = 0
    private val activeSetFormRules = linkedSetOf<FormRule>()
    private var session: WorkoutSession? = null
    private val formWarningGate = FormWarningGate()
    private val activeSetLogs = mutableListOf<LoggedSet>()
    private val activeRepRecords = mutableListOf<RepRecord>()

    private companion object {
        // This is how long tracking may stay lost before counting gives way to a new camera check.
        const val POSE_DROP_GRACE_MS = 2_000L
    }

    private val _uiState = MutableStateFlow(GymUiState())

    // Handles a pose frame: feeds the camera check or the rep counter, tracks form alerts
    // and rep completion, and publishes the new workout state.
    fun onPose(frame: PoseFrame) {
        // Frames count only on the workout or practice screen, while not paused, logging or
        // resting.
        val workout = _uiState.value.workout ?: return
        if (
            _uiState.value.screen !in setOf(AppScreen.WORKOUT, AppScreen.PRACTICE) ||
            workout.isPaused || workout.isLoggingOrResting
        ) {
            return
        }
        val activeExercise = workout.currentItem?.exercise ?: return
        // Only live-counting exercises use pose frames.
        if (!activeExercise.isLiveCounting()) return

        if (workout.isRunningCameraCheck) {
            val activeCalibration = calibrationTracker ?: return
            val update = activeCalibration.observe(frame) ?: return
            if (update.isReady) {
                // Once the camera check is ready, counting starts from a cleared state that is
                // seeking the start position.
                startCountingAfterCameraCheck(
                    currentWorkout = workout.copy(
                        cameraCheck = update,
                        trackingValid = false,
                        movementPhase = "SEEKING_START",
                        feedback = update.feedback,
                        formAlert = null,
                        formAlerts = emptyList(),
                        announcedFormAlerts = emptyList(),
                        restEndsAt = null
                    ),
                    check = update
                )
            } else {
                // trackingValid is included so a state that still shows tracking as valid gets
                // cleared, even when the check result is unchanged.
                val visualChanged = workout.cameraCheck != update || workout.feedback != update.feedback ||
                    workout.trackingValid
                if (visualChanged) {
                    _uiState.update {
                        it.copy(workout = workout.copy(
                            cameraCheck = update,
                            trackingValid = false,
                            movementPhase = "SEEKING_START",
                            feedback = update.feedback,
                            formAlert = null,
                            formAlerts = emptyList(),
                            announcedFormAlerts = emptyList(),
                            restEndsAt = null
                        ))
                    }
                }
            }
            return
        }

        val activeCounter = counter ?: return
        val update = activeCounter.process(frame) ?: return

        if (!update.trackingValid) {
            // The grace window is timed from the first untracked frame. If tracking is lost at
            // 10_000 ms, a frame at 12_000 ms reaches POSE_DROP_GRACE_MS and starts a recovery
            // camera check.
            val startedAt = trackingLostSinceMs ?: frame.timestampMs.also { trackingLostSinceMs = it }
            if (frame.timestampMs - startedAt >= POSE_DROP_GRACE_MS) {
                trackingInterruptionCount += 1
                val exercise = workout.currentItem?.exercise ?: return
                val recoveryCheck = beginCameraCheck(exercise)
                // With the counter cleared, the counter path returns at the null check until a new
                // counter exists. No rep can be counted during recovery.
                counter = null
                _uiState.update { it.copy(workout = workout.copy(
                    cameraCheck = recoveryCheck,
                    cameraReady = false,
                    trackingValid = false,
                    trackingGracePeriod = false,
                    movementPhase = "SEEKING_START",
                    feedback = "از کادر خارج شدید؛ جای خود را تنظیم کنید؛ پس از آماده‌شدن دوباره، شمارش خودکار ادامه پیدا می‌کند",
                    formAlert = null,
                    formAlerts = emptyList(),
                    announcedFormAlerts = emptyList(),
                    restEndsAt = null
                )) }
            } else {
                // The form gate still gets this timestamp, with no alerts. Alerts from before the
                // gap are not carried through it.
                formWarningGate.observe(emptyList(), frame.timestampMs)
                val nextState = workout.copy(
                    trackingValid = false,
                    trackingGracePeriod = true,
                    formAlert = null,
                    formAlerts = emptyList(),
                    announcedFormAlerts = emptyList()
                )
                // The state is published only when entering the grace window or when alerts are
                // still shown. Later grace frames would produce the same state.
                if (!workout.trackingGracePeriod || workout.formAlert != null || workout.formAlerts.isNotEmpty()) {
                    _uiState.update { it.copy(workout = nextState) }
                }
            }
            return
        }

        // A tracked frame ends any grace window, so the next loss is timed afresh.
        trackingLostSinceMs = null

        val announcedFormGuidance = formWarningGate.observe(
            alerts = update.formAlerts,
            timestampMs = frame.timestampMs
        )
        val stableFormAlert = announcedFormGuidance.alert
        val stableFormAlerts = announcedFormGuidance.alerts
        // As a linked set, this collects each rule once per set, in the order first seen. It feeds
        // the pending set log's form alerts.
        activeSetFormRules.addAll(announcedFormGuidance.alerts.map { alert -> alert.rule })

        if (!update.repCompleted) {
            if (announcedFormGuidance.announcedAlerts.isNotEmpty()) {
                formCueCount += announcedFormGuidance.announcedAlerts.size
            }
            // The signal grows only when new alerts are announced. A change in its value, not its
            // size, marks a new cue.
            val nextFormAlertSignal = if (announcedFormGuidance.announcedAlerts.isNotEmpty()) {
                workout.formAlertSignal + 1L
            } else workout.formAlertSignal
            // trackingGracePeriod is in the test so the first tracked frame after a gap clears the
            // flag even if nothing else changed.
            if (workout.feedback != update.feedback ||
                workout.trackingValid != update.trackingValid ||
                workout.trackingGracePeriod ||
                workout.movementPhase != update.phase ||
                workout.formAlerts != stableFormAlerts ||
                workout.formAlertSignal != nextFormAlertSignal
            ) {
                _uiState.update {
                    it.copy(workout = workout.copy(
                        trackingValid = update.trackingValid,
                        trackingGracePeriod = false,
                        movementPhase = update.phase,
                        feedback = update.feedback,
                        formAlert = stableFormAlert,
                        formAlerts = stableFormAlerts,
                        announcedFormAlerts = announcedFormGuidance.announcedAlerts,
                        formAlertSignal = nextFormAlertSignal
                    ))
                }
            }
            return
        }

        val completedWorkoutSession = session ?: return
        val item = completedWorkoutSession.currentItem ?: return
        // The cursor is read before registerRep, so these values describe the rep just finished.
        val cursorBeforeRep = completedWorkoutSession.cursor
        val targetBeforeRep = item.repsForSet(cursorBeforeRep.setIndex)
        // The start time is back-dated from the wall clock at completion, not from frame
        // timestamps. A 2_000 ms rep gives 60_000.0 / 2_000 = 30 reps per minute.
        val repRecord = update.completedRepDurationMs?.let { durationMs ->
            val completedAt = System.currentTimeMillis()
            RepRecord(
                repIndex = workout.repsCompleted + 1,
                startedAt = completedAt - durationMs,
                completedAt = completedAt,
                durationMs = durationMs,
                speedPerMin = 60_000.0 / durationMs,
                qualityScore = update.quality,
            )
            }
        if (repRecord != null) activeRepRecords += repRecord
        // This is computed once so every completion path below publishes the same speed signal.
        val nextSpeedAlertSignal = nextSpeedAlertSignal(workout, frame.timestampMs)

        if (announcedFormGuidance.announcedAlerts.isNotEmpty()) {
            formCueCount += announcedFormGuidance.announcedAlerts.size
        }
        val nextFormAlertSignal = if (announcedFormGuidance.announcedAlerts.isNotEmpty()) {
            workout.formAlertSignal + 1L
        } else workout.formAlertSignal

        // This is checked before registerRep, while the cursor still points at the set being
        // finished.
        if (completedWorkoutSession.willCompleteCurrentSetOnNextRep()) {
            // In easy practice flow the set is logged at its target reps without confirmation. The
            // rep is then registered and rest starts.
            if (_uiState.value.settings.easyPracticeFlowEnabled) {
                val loggedSet = LoggedSet(
                    exerciseId = item.trackingExerciseId,
                    exerciseName = item.displayTitle,
                    setIndex = cursorBeforeRep.setIndex + 1,
                    targetReps = targetBeforeRep,
                    completedReps = targetBeforeRep,
                    suggestedWeight = suggestedWeightFor(item, cursorBeforeRep.setIndex),
                    loadEquipment = suggestedLoadEquipmentFor(item, cursorBeforeRep.setIndex),
                    loadScope = activeSetLogs.lastOrNull { it.exerciseId == item.trackingExerciseId }?.loadScope ?: LoadScope.TOTAL,
                    repRecords = activeRepRecords.toList().withSetWeight(suggestedWeightFor(item, cursorBeforeRep.setIndex)),
                    completedAt = System.currentTimeMillis()
                    )
                val advance = completedWorkoutSession.registerRep()
                commitSetAndStartRest(workout.copy(
                    formAlert = stableFormAlert,
                    formAlerts = stableFormAlerts,
                    announcedFormAlerts = announcedFormGuidance.announcedAlerts,
                    formAlertSignal = nextFormAlertSignal,

                    trackingGracePeriod = false,
                    movementPhase = update.phase,
                    repCompletionSignal = workout.repCompletionSignal + 1L,
                    lastRepRecord = repRecord ?: workout.lastRepRecord
                ), completedWorkoutSession, loggedSet, advance, nextSpeedAlertSignal)
                return
            }

            // On this path registerRep is not called. The finishing rep lives only in the pending
            // log until the set is confirmed. With target 10 and 9 reps done before, completedReps
            // is 10.
            val pendingSetLog = PendingSetLog(
                exerciseId = item.id,
                trackingExerciseId = item.trackingExerciseId,
                exerciseName = item.displayTitle,
                setIndex = cursorBeforeRep.setIndex + 1,
                targetReps = targetBeforeRep,
                completedReps = cursorBeforeRep.repsCompleted + 1,
                edited = false,
                autoCounted = true,
                completedAt = System.currentTimeMillis(),
                repRecords = activeRepRecords.toList(),
                formAlerts = activeSetFormRules.map { rule -> FormAlert(rule) },
                suggestedWeight = suggestedWeightFor(item, cursorBeforeRep.setIndex),
                loadEquipment = suggestedLoadEquipmentFor(item, cursorBeforeRep.setIndex),
                loadScope = activeSetLogs.lastOrNull { it.exerciseId == item.trackingExerciseId }?.loadScope ?: LoadScope.TOTAL,
                publishedCompletion = completedWorkoutSession.isCurrentStepLast()
    )
    _uiState.update {
    it.copy(workout = workout.copy(
        repsCompleted = targetBeforeRep,
        totalSessionReps = cursorBeforeRep.totalCompletedReps + 1,
        safeTotalReps = activeSetLogs.sumOf { loggedSet -> loggedSet.completedReps } + targetBeforeRep,
        trackingValid = false,
        trackingGracePeriod = false,
        movementPhase = update.phase,
        repCompletionSignal = workout.repCompletionSignal + 1L,
        feedback = "ست کامل شد؛ آن را ثبت کنید",
        formAlert = stableFormAlert,
        formAlerts = stableFormAlerts,
        announcedFormAlerts = announcedFormGuidance.announcedAlerts,
        formAlertSignal = nextFormAlertSignal,
        speedAlertSignal = nextSpeedAlertSignal,
        restEndsAt = null,
        setLog = pendingSetLog,
        lastRepRecord = repRecord ?: workout.lastRepRecord
    ))
}
persistWorkoutResume()
    return
        }

        // registerRep moves the cursor, so position and item are read again afterwards. nextItem
        // may be a different exercise.
        val advance = completedWorkoutSession.registerRep()
        val newCursor = completedWorkoutSession.cursor
        val nextItem = completedWorkoutSession.currentItem ?: return
        val repsDone = newCursor.repsCompleted

        val newStatus = when (advance) {
            WorkoutAdvance.REP -> "تکرار $repsDone از ${nextItem.repsForSet(newCursor.setIndex)}"

            // setIndex is zero-based, so 1 is added for display.
            WorkoutAdvance.NEXT_SET -> "ست ${newCursor.setIndex + 1}؛ وضعیت شروع را پیدا کنید"

            WorkoutAdvance.NEXT_EXERCISE -> "بعدی: ${nextItem.displayTitle}"
            WorkoutAdvance.GROUP_TRANSITION -> "انتقال خودکار: ${nextItem.displayTitle}"
            WorkoutAdvance.GROUP_ROUND -> "دور بعدی: ${nextItem.displayTitle}"
            WorkoutAdvance.COMPLETE -> "تمرین کامل شد"
        }
        val totalCompleted = newCursor.totalCompletedReps
        // This sums reps from logged sets plus reps in the current set after the advance.
        val safeTotal = activeSetLogs.sumOf { it.completedReps } + repsDone

        _uiState.update {
            it.copy(workout = workout.copy(
                itemIndex = newCursor.itemIndex,
                setIndex = newCursor.setIndex,
                repsCompleted = repsDone,
                totalSessionReps = totalCompleted,
                safeTotalReps = safeTotal,
                trackingValid = true,
                trackingGracePeriod = false,
                movementPhase = update.phase,
                repCompletionSignal = workout.repCompletionSignal + 1L,
                feedback = newStatus,
                formAlert = stableFormAlert,
                formAlerts = stableFormAlerts,
                announcedFormAlerts = announcedFormGuidance.announcedAlerts,
                formAlertSignal = nextFormAlertSignal,
                speedAlertSignal = nextSpeedAlertSignal,
                restEndsAt = null,
                lastRepRecord = repRecord ?: workout.lastRepRecord
            ))
        }
        persistWorkoutResume()
    }
}
