package com.torvalia.app.ui

import android.app.Application
import android.net.Uri
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.ProgressPhotoFileStore
import com.torvalia.app.data.WorkoutHistoryStore
import com.torvalia.app.data.WorkoutResumeStore
import com.torvalia.app.domain.AiWorkoutCoachState
import com.torvalia.app.domain.CameraCalibrationTracker
import com.torvalia.app.domain.ExerciseRepCounter
import com.torvalia.app.domain.FormRule
import com.torvalia.app.domain.WorkoutSession
import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.ProgressPhotoAngle
import com.torvalia.app.model.RepRecord
import com.torvalia.app.model.WorkoutHistoryEntry
import com.torvalia.app.model.WorkoutSummary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private var calibrationTracker: CameraCalibrationTracker? = null
    private var counter: ExerciseRepCounter? = null
    private var formCueCount: Int = 0
    private var lastCompletedRepAtMs: Long? = null
    private var session: WorkoutSession? = null
    private var startedAtElapsedMs: Long = 0L
    private var startedAtEpochMs: Long = 0L
    private var trackingInterruptionCount: Int = 0
    private var trackingLostSinceMs: Long? = null
    private val historyStore = WorkoutHistoryStore(application)
    private val workoutResumeStore = WorkoutResumeStore(application)
    private val progressPhotoStore = ProgressPhotoFileStore(application)
    private val _uiState = MutableStateFlow(GymUiState())
    private val activeSetLogs = mutableListOf<LoggedSet>()
    private val activeRepRecords = mutableListOf<RepRecord>()
    private val activeSetFormRules = LinkedHashSet<FormRule>()

    fun importProgressPhoto(uri: Uri, angle: ProgressPhotoAngle, note: String?) {
        val state = _uiState.value
        // The flag is set before the coroutine starts, so a second tap during an import is
        // ignored.
        if (state.isImportingProgressPhoto) return
        // The cap is checked before any file is copied, so a full journal never leaves a stray
        // file.
        if (state.journal.progressPhotos.size >= 40) {
            _uiState.update {
                it.copy(
                    journalNotice = "\u062d\u062f\u0627\u06a9\u062b\u0631 40 \u0639\u06a9\u0633 \u067e\u06cc\u0634\u0631\u0641\u062a \u062e\u0635\u0648\u0635\u06cc \u0646\u06af\u0647 \u062f\u0627\u0631\u06cc\u062f. \u067e\u06cc\u0634 \u0627\u0632 \u0648\u0627\u0631\u062f\u06a9\u0631\u062f\u0646 \u0639\u06a9\u0633 \u062c\u062f\u06cc\u062f\u060c \u06cc\u06a9\u06cc \u0631\u0627 \u062d\u0630\u0641 \u06a9\u0646\u06cc\u062f.",
                )
            }
            return
        }
        // Clears any earlier notice so only this import's outcome is shown.
        _uiState.update { it.copy(isImportingProgressPhoto = true, journalNotice = null) }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Copying runs off the main thread; runCatching routes any failure to the
                // onFailure branch below instead of crashing the coroutine.
                runCatching { progressPhotoStore.importPhoto(uri, angle, note) }
            }.onSuccess { photo ->
                val journal = _uiState.value.journal
                // Newest photos first, capped at 40.
                val updatedJournal = journal.copy(
                    progressPhotos = (listOf(photo) + journal.progressPhotos)
                        .sortedByDescending { it.capturedAtEpochMs }
                        .take(40),
                )
                withContext(Dispatchers.IO) {
                    runCatching { journalStore.save(updatedJournal) }
                }.onSuccess {
                    _uiState.update {
                        it.copy(
                            journal = updatedJournal,
                            isImportingProgressPhoto = false,
                            journalNotice = "\u0639\u06a9\u0633 \u062e\u0635\u0648\u0635\u06cc \u0648\u0627\u0631\u062f \u0634\u062f. \u0641\u0627\u06cc\u0644 \u0627\u0635\u0644\u06cc \u06af\u0627\u0644\u0631\u06cc \u062a\u063a\u06cc\u06cc\u0631 \u0646\u06a9\u0631\u062f.",
                        )
                    }
                    // Sync runs only after the journal has been saved.
                    syncAfterLocalChange()
                }.onFailure {
                    // The journal was not saved, so drop the copied file again.
                    withContext(Dispatchers.IO) { progressPhotoStore.delete(photo) }
                    _uiState.update {
                        it.copy(
                            isImportingProgressPhoto = false,
                            journalNotice = "\u0639\u06a9\u0633 \u062e\u0635\u0648\u0635\u06cc \u0630\u062e\u06cc\u0631\u0647 \u0646\u0634\u062f. \u062a\u0635\u0648\u06cc\u0631 \u062f\u06cc\u06af\u0631\u06cc \u0631\u0627 \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f.",
                        )
                    }
                }
            }.onFailure {
                _uiState.update {
                    it.copy(
                        isImportingProgressPhoto = false,
                        journalNotice = "\u0639\u06a9\u0633 \u0648\u0627\u0631\u062f \u0646\u0634\u062f. \u06cc\u06a9 \u062a\u0635\u0648\u06cc\u0631 \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc\u200c\u0634\u062f\u0647 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646\u06cc\u062f \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
                    )
                }
            }
        }
    }

    fun deleteProgressPhoto(id: String) {
        // Looked up before the journal is changed so the file can still be deleted once its entry
        // is filtered out; an unknown id does nothing.
        val photo = _uiState.value.journal.progressPhotos.firstOrNull { it.id == id } ?: return
        updateJournal(
            { journal -> journal.copy(progressPhotos = journal.progressPhotos.filter { it.id != id }) },
            "\u0646\u0633\u062e\u0647 \u062e\u0635\u0648\u0635\u06cc \u0639\u06a9\u0633 \u062f\u0631 WellO \u062d\u0630\u0641 \u0634\u062f. \u0641\u0627\u06cc\u0644 \u0627\u0635\u0644\u06cc \u06af\u0627\u0644\u0631\u06cc \u062a\u063a\u06cc\u06cc\u0631 \u0646\u06a9\u0631\u062f.",
        ) {
            progressPhotoStore.delete(photo)
        }
    }

    // Bumps the signal when two reps complete less than 900 ms apart.
    private fun nextSpeedAlertSignal(currentWorkout: WorkoutUiState, timestampMs: Long): Long {
        val previousRepAtMs = lastCompletedRepAtMs
        // Stored before the check, so each rep is compared only with the one just before it, and
        // the first rep has nothing to compare against.
        lastCompletedRepAtMs = timestampMs
        if (previousRepAtMs != null) {
            val gapMs = timestampMs - previousRepAtMs
            // Gaps of zero or less never count, so repeated or out-of-order timestamps do not
            // raise an alert. Reps at 1000 and 1850 ms (gap 850) bump the signal; reps at 1000 and
            // 1900 ms (gap 900) do not.
            if (gapMs in 1L until 900L) {
                return currentWorkout.speedAlertSignal + 1L
            }
        }
        return currentWorkout.speedAlertSignal
    }

    /**
     * Records the finished workout, shows its summary and resets all per-workout fields.
     */
    private fun completeWorkout(currentWorkout: WorkoutUiState, workoutSession: WorkoutSession) {
        val completedAtEpochMs = System.currentTimeMillis()
        // Duration uses the monotonic clock so wall-clock changes mid-workout cannot distort it;
        // any negative difference is clamped to zero.
        val durationMs = (SystemClock.elapsedRealtime() - startedAtElapsedMs).coerceAtLeast(0L)
        // Latest completed workout of the same day, else the first completed one of any day.
        val previousEntry = _uiState.value.history.asSequence()
            .filter { it.isCompleted && it.workoutDay == currentWorkout.workoutDay }
            .maxByOrNull { it.completedAtEpochMs }
            ?: _uiState.value.history.firstOrNull { it.isCompleted }
        val entry = WorkoutHistoryEntry(
            workoutDay = currentWorkout.workoutDay,
            startedAtEpochMs = startedAtEpochMs,
            completedAtEpochMs = completedAtEpochMs,
            durationMs = durationMs,
            totalReps = workoutSession.cursor.totalCompletedReps,
            sets = activeSetLogs.toList(),
            trackingInterruptionCount = trackingInterruptionCount,
            formCueCount = formCueCount,
        )
        // History is appended before the resume state is cleared, so if the append throws, the
        // workout stays resumable.
        historyStore.append(entry)
        workoutResumeStore.clear()
        val summary = WorkoutSummary(
            workoutSession.routine,
            activeSetLogs.sumOf { it.completedReps },
            durationMs,
            currentWorkout.workoutDay,
            activeSetLogs.toList(),
            formCueCount,
            trackingInterruptionCount,
            assistantFoodContext(_uiState.value.foodWaterLog).waterMilliliters,
            assistantFoodContext(_uiState.value.foodWaterLog).foods.sumOf { it.proteinGrams },
            previousEntry,
        )
        _uiState.update {
            it.copy(
                currentScreen = AppScreen.SUMMARY,
                workout = null,
                summary = summary,
                workoutCoach = AiWorkoutCoachState.Idle,
                history = historyStore.load(),
                resumableWorkout = null,
            )
        }
        syncAfterLocalChange(true)
        // Per-workout state is reset only after the summary and history entry have taken their
        // copies.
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
    }
}
