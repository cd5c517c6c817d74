package com.torvalia.app.ui

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import com.torvalia.app.data.FoodWaterStore
import com.torvalia.app.data.RoutineStore
import com.torvalia.app.data.WellnessJournalStore
import com.torvalia.app.data.WorkoutHistoryStore
import com.torvalia.app.data.WorkoutReminderScheduler
import com.torvalia.app.domain.AiFoodWaterAdviceState
import com.torvalia.app.domain.CameraCalibrationResult
import com.torvalia.app.domain.CameraCalibrationTracker
import com.torvalia.app.domain.CameraCheckStage
import com.torvalia.app.domain.FormRule
import com.torvalia.app.domain.FormRuleCatalog
import com.torvalia.app.domain.WorkoutSession
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.FoodWaterLog
import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WellnessJournal
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutHistoryEntry
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/** Holds the stores, workout state and UI-triggered actions. */
class GymViewModel(
    application: Application,
) : AndroidViewModel(application) {

    private val store = RoutineStore(application)
    private val historyStore = WorkoutHistoryStore(application)
    private val reminderScheduler = WorkoutReminderScheduler(application)
    private val wellnessStore = WellnessJournalStore(application)
    private val foodWaterStore = FoodWaterStore(application)

    private val _uiState =
        MutableStateFlow(
            GymUiState(
                program = restoreProgramIfPresent(store),
                settings = store.loadSettings(),
                workoutHistory = historyStore.load(),
                journal = wellnessStore.load(),
                foodWaterLog = foodWaterStore.load(),
                session = null,
            ),
        )

    private val activeSetLogs = mutableListOf<LoggedSet>()

    private var calibrationTracker: CameraCalibrationTracker? = null
    private var formCueCount = 0
    private var session: WorkoutSession? = null
    private var startedAtElapsedMs = 0L
    private var startedAtEpochMs = 0L
    private var trackingInterruptionCount = 0
    private var trackingLostSinceMs: Long? = null

    private companion object

    private fun savePartialWorkoutIfNeeded(): List<WorkoutHistoryEntry>? {
        val current = _uiState.value.workout ?: return null
        // A partial entry is written only when at least one set was logged and a start time was
        // recorded; otherwise nothing is appended and null is returned.
        if (activeSetLogs.isEmpty() || startedAtEpochMs <= 0) return null
        // Attribute any in-progress rest to the set it followed, so the
        // partially elapsed break still counts even though no set finished.
        val resting = current.restState
        resting?.let { rest ->
            val lastIndex = activeSetLogs.indexOfLast { it.id == rest.loggedSetId }
            if (lastIndex >= 0) {
                // Rest is measured on the monotonic clock and truncated to whole seconds, so
                // 95,400 ms becomes 95. A negative gap is clamped to 0 and a huge one to
                // Int.MAX_VALUE.
                val elapsedSeconds = ((SystemClock.elapsedRealtime() - rest.startedAtElapsedMs) / 1_000L)
                    .coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
                activeSetLogs[lastIndex] = activeSetLogs[lastIndex].copy(restSeconds = elapsedSeconds)
            }
        }
        val now = System.currentTimeMillis()
        // Active time uses elapsedRealtime so wall-clock changes cannot distort it. The completion
        // timestamp above uses epoch time to match startedAtEpochMs.
        val active = (SystemClock.elapsedRealtime() - startedAtElapsedMs).coerceAtLeast(0L)
        historyStore.append(
            WorkoutHistoryEntry(
                workoutDay = current.workoutDay,
                startedAtEpochMillis = startedAtEpochMs,
                completedAtEpochMillis = now,
                activeDurationMillis = active,
                completedReps = session?.cursor?.totalCompletedReps ?: 0,
                stageCompleted = false,
                trackingInterruptionCount = trackingInterruptionCount,
                formIssueCount = formCueCount,
                sets = activeSetLogs.toList(),
            ),
        )
        syncAfterLocalChange()
        // The history is reloaded from the store, so the result includes the entry just appended.
        return historyStore.load()
    }

    private fun beginCameraCheck(exerciseType: ExerciseType): CameraCalibrationResult {
        calibrationTracker = CameraCalibrationTracker(exerciseType)
        // Clearing the loss timestamp keeps a tracking loss from an earlier set from carrying into
        // this one.
        trackingLostSinceMs = null
        return calibrationTracker!!.initialResult()
    }

    private fun prepareSet(exerciseType: ExerciseType): CameraCalibrationResult =
        if (exerciseType.isLiveCounting) {
            beginCameraCheck(exerciseType)
        } else {
            // Non-live exercises skip the camera check. Any previous tracker is dropped and the
            // set starts READY.
            calibrationTracker = null
            trackingLostSinceMs = null
            CameraCalibrationResult(
                exerciseType,
                CameraCheckStage.READY,
                "Manual set: complete your reps, then tap Finish & log this set.",
                0L,
                0L,
            )
        }

    private fun enabledFormRulesFor(exerciseType: ExerciseType): Set<FormRule> {
        // An exercise with no entry has no rules disabled.
        val disabled = _uiState.value.disabledFormRules[exerciseType] ?: emptySet()
        return FormRuleCatalog.rulesFor(exerciseType)
            .filterNot { rule -> rule in disabled }
            .toSet()
    }

    private fun updateRoutine(day: WorkoutDay, routine: List<RoutineItem>) {
        val current = _uiState.value
        val newProgram = current.program.withRoutine(day, routine)
        // The program is saved and reminders are rescheduled before the new program is published
        // to UI state.
        store.saveProgram(newProgram)
        reminderScheduler.reschedule(newProgram, current.settings)
        _uiState.update { it.copy(program = newProgram) }
        syncAfterLocalChange()
    }

    /**
     * Applies a journal transformation and saves it. An unchanged journal is ignored,
     * and a storage failure leaves the in-memory journal untouched.
     */
    private fun updateJournal(
        transform: (WellnessJournal) -> WellnessJournal,
        notice: String,
        afterSave: () -> Unit = {},
    ) {
        val current = _uiState.value
        val next = transform(current.journal)
        // An unchanged journal is ignored, so it causes no write, no notice and no sync.
        if (next == current.journal) return
        runCatching { wellnessStore.save(next) }
            .onSuccess {
                // afterSave runs only after a successful write and before the journal is
                // published.
                afterSave()
                _uiState.update { it.copy(journal = next, notice = notice) }
                syncAfterLocalChange()
            }
            .onFailure {
                _uiState.update {
                    it.copy(notice = "دفترچه خصوصی ذخیره نشد. دوباره تلاش کنید.")
                }
            }
    }

    private fun updateFoodWater(
        transform: (FoodWaterLog) -> FoodWaterLog,
        notice: String,
    ) {
        val snapshot = _uiState.value
        val next = transform(snapshot.foodWaterLog)
        if (next == snapshot.foodWaterLog) return
        runCatching { foodWaterStore.save(next) }
            .onSuccess {
                // A successful food or water change also resets the AI advice state to Idle.
                _uiState.update {
                    it.copy(
                        foodWaterLog = next,
                        aiAdviceState = AiFoodWaterAdviceState.Idle,
                        notice = notice,
                    )
                }
                syncAfterLocalChange()
            }
            .onFailure {
                _uiState.update {
                    it.copy(notice = "ثبت غذا و آب ذخیره نشد. دوباره تلاش کنید.")
                }
            }
    }

}
