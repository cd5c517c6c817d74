package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.AiWorkoutCoachClient
import com.torvalia.app.domain.AiHealthConnectContext
import com.torvalia.app.domain.AiWorkoutCoachContextBuilder
import com.torvalia.app.domain.AiWorkoutCoachPreferences
import com.torvalia.app.domain.AiWorkoutCoachState
import com.torvalia.app.domain.CameraCalibrationTracker
import com.torvalia.app.domain.ExerciseRepCounter
import com.torvalia.app.domain.FormRule
import com.torvalia.app.domain.FormWarningGate
import com.torvalia.app.domain.WorkoutSession
import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.RepRecord
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val _uiState = MutableStateFlow(GymUiState())
    private val aiWorkoutCoachClient = AiWorkoutCoachClient()
    private val formWarningGate = FormWarningGate()
    private val activeSetLogs = mutableListOf<LoggedSet>()
    private val activeRepRecords = mutableListOf<RepRecord>()
    private val activeSetFormRules = linkedSetOf<FormRule>()
    private var calibrationTracker: CameraCalibrationTracker? = null
    private var counter: ExerciseRepCounter? = null
    private var session: WorkoutSession? = null
    private var trackingLostSinceMs: Long? = null
    private var startedAtElapsedMs: Long = 0
    private var startedAtEpochMs: Long = 0
    private var trackingInterruptionCount: Int = 0
    private var formCueCount: Int = 0
    private var lastCompletedRepAtMs: Long? = null

    /**
     * Resuming drops the old counter, rep timing and form state and starts a fresh camera check,
     * so no rep carries over from before the pause. Pausing keeps the current camera check.
     */
    fun togglePause() {
        val current = _uiState.value.workout ?: return
        // Pause cannot be toggled while a set is being logged or during rest.
        if (current.isLoggingOrResting) return
        val nextPaused = !current.isPaused
        val item = current.currentItem
        if (item != null) {
            val nextCameraCheck = if (!nextPaused) {
                counter = null
                lastCompletedRepAtMs = null
                activeSetFormRules.clear()
                formWarningGate.resetCurrentObservation()
                prepareSet(item.exercise)
            } else {
                counter?.reset()
                current.cameraCheck
            }

            // On resume the camera check counts as confirmed only for exercises without live
            // counting. Live-counted ones must pass the check again first.
            _uiState.update {
                it.copy(
                    workout = current.copy(
                        isPaused = nextPaused,
                        cameraCheck = nextCameraCheck,
                        isCameraCheckConfirmed = if (nextPaused) current.isCameraCheckConfirmed else !item.exercise.isLiveCounting,
                        isBodyInFrame = false,
                        isTrackingLost = false,
                        movementPhase = if (nextPaused) current.movementPhase else "SEEKING_START",
                        repCompletionSignal = if (nextPaused) current.repCompletionSignal else 0L,
                        lastEvent = if (nextPaused) {
                            "تمرین در حالت مکث است"
                        } else {
                            // On resume the event line shows the new camera check's feedback
                            // instead of the pause message.
                            nextCameraCheck.feedback
                        },
                        formWarning = null,
                        poseLandmarks = emptyList(),
                        formIssues = emptyList(),
                    ),
                )
            }
        }
    }

    fun onCameraError(message: String) {
        val current = _uiState.value.workout ?: return
        // The same error message arriving again is ignored, so a repeating error does not restart
        // the camera check or raise the interruption count again.
        if (current.cameraError == message) return
        val item = current.currentItem
        // Only live-counted exercises depend on the camera. Other exercises keep their state when
        // the camera fails.
        if (item != null && item.exercise.isLiveCounting) {
            counter = null
            val nextCameraCheck = beginCameraCheck(item.exercise)
            // An interruption is counted only when tracking had already been confirmed. A failure
            // during the initial check is not counted.
            if (current.isCameraCheckConfirmed) trackingInterruptionCount += 1
            _uiState.update {
                it.copy(
                    workout = current.copy(
                        cameraError = message,
                        cameraCheck = nextCameraCheck,
                        isCameraCheckConfirmed = false,
                        isBodyInFrame = false,
                        formWarning = null,
                        poseLandmarks = emptyList(),
                        formIssues = emptyList(),
                    ),
                )
            }
        }
    }

    fun cancelWorkout() {
        // The return screen is read before the state update below clears the workout.
        val returnScreen = if (_uiState.value.screen == AppScreen.PRACTICE) AppScreen.CHAT else AppScreen.TODAY
        // The partial workout is saved and the resume state persisted before the logs, records and
        // session are cleared, because both run while that data is still present.
        val completed = savePartialWorkoutIfNeeded()
        persistWorkoutResume()
        counter = null
        calibrationTracker = null
        trackingLostSinceMs = null
        session = null
        activeSetLogs.clear()
        activeRepRecords.clear()
        activeSetFormRules.clear()
        formCueCount = 0
        trackingInterruptionCount = 0
        startedAtElapsedMs = 0L
        startedAtEpochMs = 0L
        _uiState.update {
            it.copy(
                screen = returnScreen,
                workout = null,
                summary = null,
                history = completed ?: it.history,
                newPersonalRecords = emptyList(),
            )
        }
    }

    fun finishSummary() {
        _uiState.update {
            it.copy(
                screen = AppScreen.TODAY,
                summary = null,
                aiWorkoutCoach = AiWorkoutCoachState.Idle,
                newPersonalRecords = emptyList(),
            )
        }
    }

    fun requestAiWorkoutCoach() {
        val state = _uiState.value
        val summary = state.summary ?: return
        // Only one coach request runs at a time.
        if (state.aiWorkoutCoach is AiWorkoutCoachState.Loading) return
        // The credit check runs first, so the settings and entitlement checks are reached only
        // with positive credit.
        if (!requirePositiveCreditForAi()) {
            _uiState.update { it.copy(aiWorkoutCoach = AiWorkoutCoachState.Unavailable) }
            return
        }
        if (!state.settings.aiFeaturesEnabled) {
            _uiState.update { it.copy(aiWorkoutCoach = AiWorkoutCoachState.Unavailable) }
            return
        }
        if (!hasAiEntitlement() || !aiWorkoutCoachClient.isConfigured) {
            _uiState.update { it.copy(aiWorkoutCoach = AiWorkoutCoachState.Unavailable) }
            return
        }

        // A failure while building the context is caught here and shown as a failure instead of
        // escaping. Health data is included only when Health Connect is enabled and today's step
        // count exists.
        val contextResult = runCatching {
            AiWorkoutCoachContextBuilder.build(
                summary = summary,
                history = state.history,
                program = state.program,
                fitnessProfile = state.fitnessProfile,
                preferences = AiWorkoutCoachPreferences(
                    voiceGuidanceEnabled = state.settings.voiceGuidanceEnabled,
                    easyPracticeFlowEnabled = state.settings.easyPracticeFlowEnabled,
                    speechSpeed = state.settings.speechSpeed.name.lowercase(Locale.ROOT),
                ),
                healthContext = state.healthConnectSnapshot
                    ?.takeIf { state.settings.healthConnectEnabled && it.todaySteps != null }
                    ?.let { snapshot ->
                        AiHealthConnectContext(
                            snapshot.todaySteps,
                            snapshot.lastSyncAtEpochMs,
                        )
                    },
                nowEpochMs = System.currentTimeMillis(),
            )
        }
        if (contextResult.isFailure) {
            _uiState.update {
                it.copy(aiWorkoutCoach = AiWorkoutCoachState.Failed("مربی هوشمند نتوانست خلاصه تمرین را آماده کند."))
            }
            return
        }
        val coachContext = contextResult.getOrThrow()

        // Loading is set only after the context is built, so a build failure never leaves the
        // state stuck on Loading.
        _uiState.update { it.copy(aiWorkoutCoach = AiWorkoutCoachState.Loading) }
        viewModelScope.launch {
            val result = runCatching { withContext(Dispatchers.IO) { aiWorkoutCoachClient.requestAdvice(coachContext) } }
            _uiState.update { current ->
                // Advice for a summary that is no longer shown is dropped.
                if (current.summary != summary) return@update current
                current.copy(
                    aiWorkoutCoach = result.fold(
                        onSuccess = { AiWorkoutCoachState.Ready(it) },
                        onFailure = {
                            AiWorkoutCoachState.Failed(
                                it.userVisibleAiMessage("مربی هوشمند موقتاً در دسترس نیست. بعداً دوباره تلاش کنید."),
                            )
                        },
                    ),
                )
            }
            // Credit is refreshed after success or failure, including when the advice itself was
            // dropped.
            refreshAccountCreditAfterAi()
        }
    }

    fun clearAiWorkoutCoach() {
        _uiState.update { it.copy(aiWorkoutCoach = AiWorkoutCoachState.Idle) }
    }

    private companion object
}
