package com.torvalia.app.ui

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import com.torvalia.app.data.RoutineStore
import com.torvalia.app.data.WorkoutReminderScheduler
import com.torvalia.app.data.WorkoutResumeDraft
import com.torvalia.app.data.WorkoutResumeStore
import com.torvalia.app.domain.AiWorkoutCoachState
import com.torvalia.app.domain.ExerciseRepCounter
import com.torvalia.app.domain.FormRule
import com.torvalia.app.domain.FormWarningGate
import com.torvalia.app.domain.WorkoutSession
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.RepRecord
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WorkoutDay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GymViewModel(application: Application) : AndroidViewModel(application) {
    internal val _uiState = MutableStateFlow(GymUiState())
    internal val store = RoutineStore(application)
    internal val reminderScheduler = WorkoutReminderScheduler(application)
    internal val workoutResumeStore = WorkoutResumeStore(application)
    private var session: WorkoutSession? = null
    private var counter: ExerciseRepCounter? = null
    private var lastCompletedRepAtMs: Long? = null
    private val activeSetLogs = mutableListOf<LoggedSet>()
    private val activeRepRecords = mutableListOf<RepRecord>()
    private val activeSetFormRules = linkedSetOf<FormRule>()
    private val formWarningGate = FormWarningGate()
    private var startedAtEpochMs: Long = 0L
    private var startedAtElapsedMs: Long = 0L
    private var formCueCount: Int = 0
    private var trackingInterruptionCount: Int = 0

    fun updateWeightTargets(day: WorkoutDay, id: String, targets: List<Double?>) {
        val state = _uiState.value
        val item = state.program.routineFor(day).firstOrNull { it.id == id } ?: return
        // A list whose length differs from the item's set count is ignored silently, so callers
        // must pass one entry per set.
        if (targets.size != item.sets) return
        // Weights outside (0, 1000] or non-finite become null, meaning no target for that set; for
        // example -5.0, NaN and 1200.0 all map to null.
        val cleanWeights = targets.map { weight ->
            weight?.takeIf { it.isFinite() && it > 0.0 && it <= 1000.0 }
        }
        val routine = state.program.routineFor(day).map {
            if (it.id == id) it.copy(setWeightTargetsKg = cleanWeights) else it
        }
        val nextProgram = state.program.withRoutine(day, routine)
        store.saveProgram(nextProgram)
        reminderScheduler.reschedule(nextProgram, state.settings)
        val nextWorkout = state.workout?.takeIf { it.workoutDay == day }?.let { workout ->
            workout.copy(
                routine = workout.routine.map {
                    if (it.id == id) it.copy(setWeightTargetsKg = cleanWeights) else it
                },
            )
        }
        _uiState.update { it.copy(program = nextProgram, workout = nextWorkout) }
        syncAfterLocalChange()
    }

    fun updateCurrentWorkoutWeightTarget(setIndex: Int, weightKg: Double?) {
        val workout = _uiState.value.workout ?: return
        val item = workout.currentItem ?: return
        // The set index must lie within the item's set count.
        if (setIndex !in 0 until item.sets) return
        val weights = item.setWeightTargetsKg.toMutableList()
        weights[setIndex] = weightKg
        // Routing through updateWeightTargets keeps the stored program and the live workout in
        // step.
        updateWeightTargets(workout.workoutDay, item.id, weights)
    }

    fun updateSets(day: WorkoutDay, id: String, sets: Int) {
        val routine = _uiState.value.program.routineFor(day).map { item ->
            if (item.id != id) item else {
                val nextSets = sets.coerceIn(1, 20)
                // Rep targets are cut to the new set count or padded by repeating the last target,
                // or item.reps if there are none. For example, [12, 10, 8] becomes [12, 10, 8, 8,
                // 8] at 5 sets and [12, 10] at 2.
                val nextTargets = item.setRepTargets
                    .take(nextSets)
                    .let { existing ->
                        if (existing.size == nextSets) existing
                        else existing + List(nextSets - existing.size) { existing.lastOrNull() ?: item.reps }
                    }
                // Weights are padded the same way, so a trailing null is repeated as null.
                val nextWeights = item.setWeightTargetsKg
                    .take(nextSets)
                    .let { existing ->
                        if (existing.size == nextSets) existing
                        else existing + List(nextSets - existing.size) { existing.lastOrNull() }
                    }
                // The item's base reps always follow the first set's target.
                val nextReps = nextTargets.firstOrNull() ?: item.reps
                // Per-set rep targets are only kept when they actually differ.
                val normalizedReps = nextTargets
                    .takeIf { targets -> targets.distinct().size > 1 }
                    ?: emptyList()
                // Per-set weights are dropped whenever item.weightTargetsKg is empty.
                val normalizedWeights = if (item.weightTargetsKg.isEmpty()) emptyList() else nextWeights
                item.copy(
                    reps = nextReps,
                    sets = nextSets,
                    setRepTargets = normalizedReps,
                    setWeightTargetsKg = normalizedWeights,
                )
            }
        }
        updateRoutine(day, routine)
    }

    fun moveItem(day: WorkoutDay, id: String, direction: Int) {
        val routine = _uiState.value.program.routineFor(day).toMutableList()
        val index = routine.indexOfFirst { it.id == id }
        if (index >= 0) {
            // The target is clamped, so moving the first item with -1 stays at index 0 and nothing
            // is saved.
            val target = (index + direction).coerceIn(0, routine.lastIndex)
            if (index != target) {
                val item = routine.removeAt(index)
                routine.add(target, item)
                updateRoutine(day, routine)
            }
        }
    }

    fun startWorkout(day: WorkoutDay) {
        // The empty check runs before the credit check, so an empty day never consumes a credit.
        if (_uiState.value.program.routineFor(day).isEmpty()) return
        if (!preparePaidWorkoutStart()) return
        startWorkoutInternal(day, practiceMode = false)
    }

    fun resumeWorkout() {
        val resume = _uiState.value.workoutResume ?: return
        // If the draft's day no longer has a routine, the draft is dropped and a notice is shown
        // instead, without consuming a credit.
        if (_uiState.value.program.routineFor(resume.workoutDay).isEmpty()) {
            workoutResumeStore.clear()
            _uiState.update {
                it.copy(
                    workoutResume = null,
                    notice = "\u0628\u0631\u0646\u0627\u0645\u0647\u0654 \u062a\u0645\u0631\u06cc\u0646 \u062a\u063a\u06cc\u06cc\u0631 \u06a9\u0631\u062f\u0647 \u0627\u0633\u062a\u061b \u062a\u0645\u0631\u06cc\u0646 \u0627\u0645\u0631\u0648\u0632 \u0631\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u0634\u0631\u0648\u0639 \u06a9\u0646\u06cc\u062f.",
                )
            }
            return
        }
        // A credit is consumed only once the resume can actually start.
        if (!preparePaidWorkoutStart()) return
        startWorkoutInternal(resume.workoutDay, practiceMode = false, resumeDraft = resume)
    }

    fun startQuickWorkout(exercise: ExerciseType) {
        if (!exercise.isLiveCounting) return
        val state = _uiState.value
        val existing = state.program.routineFor(state.selectedDay)
        if (existing.isNotEmpty()) {
            startWorkout(state.selectedDay)
            return
        }
        openWorkoutPlanner()
    }

    fun startOneTimeExercise(
        exercise: ExerciseType,
        reps: Int = 10,
        weightKg: Double? = null,
    ) {
        // Reps are clamped to 1..100, and the weight is filtered with the same rule as routine
        // targets.
        val targetReps = reps.coerceIn(1, 100)
        val targetWeight = weightKg?.takeIf { it.isFinite() && it > 0.0 && it <= 1000.0 }
        if (!preparePaidWorkoutStart()) return
        val day = _uiState.value.selectedDay
        startWorkoutInternal(
            day = day,
            practiceMode = false,
            routineOverride = listOf(
                RoutineItem(
                    exercise = exercise,
                    reps = targetReps,
                    sets = 1,
                    setWeightTargetsKg = listOf(targetWeight),
                )
            ),
        )
    }

    fun startFirstWorkout() {
        val state = _uiState.value
        val existing = state.program.routineFor(state.selectedDay)
        if (existing.isNotEmpty()) {
            startWorkout(state.selectedDay)
            return
        }
        openWorkoutPlanner()
    }

    private fun startWorkoutInternal(
        day: WorkoutDay,
        practiceMode: Boolean,
        routineOverride: List<RoutineItem>? = null,
        resumeDraft: WorkoutResumeDraft? = null,
    ) {
        val routine = routineOverride ?: _uiState.value.program.routineFor(day)
        if (routine.isEmpty()) return
        session = WorkoutSession(routine)
        var resumedData = false
        // A resume draft only applies to the regular program of the same day.
        if (
            resumeDraft != null &&
            !practiceMode &&
            routineOverride == null &&
            resumeDraft.workoutDay == day
        ) {
            // This is only true when restore reports success; a null session counts as not
            // resumed.
            resumedData = session?.restore(
                itemIndex = resumeDraft.itemIndex,
                setIndex = resumeDraft.setIndex,
                repsCompleted = resumeDraft.repsCompleted,
                totalCompletedReps = resumeDraft.totalCompletedReps,
            ) == true
        }
        // A draft that could not be applied is discarded so it is not offered again.
        if (resumeDraft != null && !resumedData) {
            workoutResumeStore.clear()
            _uiState.update { it.copy(workoutResume = null) }
        }
        // All per-workout tracking is reset before the new state is published, so nothing carries
        // over from a previous session.
        counter = null
        lastCompletedRepAtMs = null
        // After a restore, the exercise comes from the restored cursor rather than the first
        // routine item.
        val currentExercise = session?.currentItem?.exercise ?: routine.first().exercise
        val calibration = prepareSet(currentExercise)
        activeSetLogs.clear()
        activeRepRecords.clear()
        activeSetFormRules.clear()
        formWarningGate.reset()
        formCueCount = 0
        trackingInterruptionCount = 0
        // Elapsed realtime measures duration without being affected by wall-clock changes, while
        // epoch time is what gets stored in the draft.
        startedAtElapsedMs = SystemClock.elapsedRealtime()
        startedAtEpochMs = System.currentTimeMillis()
        val screen = if (practiceMode) AppScreen.PRACTICE else AppScreen.WORKOUT
        _uiState.value = _uiState.value.copy(
            screen = screen,
            selectedDay = day,
            workout = WorkoutUiState(
                workoutDay = day,
                routine = routine.map { it.copy() },
                calibration = calibration,
                isPracticeMode = practiceMode,
                manualCounting = !currentExercise.isLiveCounting,
                itemIndex = session?.cursor?.itemIndex ?: 0,
                setIndex = session?.cursor?.setIndex ?: 0,
                repsCompleted = session?.cursor?.repsCompleted ?: 0,
                totalCompletedReps = session?.cursor?.totalCompletedReps ?: 0,
                lifetimeReps = session?.cursor?.totalCompletedReps ?: 0,
                formRules = enabledFormRulesFor(currentExercise),
            ),
            lastSnapshot = null,
            aiCoachState = AiWorkoutCoachState.Idle,
        )
        // The draft is saved immediately so that a restart right after starting can still resume.
        persistWorkoutResume()
    }

    private fun persistWorkoutResume() {
        val workout = _uiState.value.workout ?: return
        val cursor = session?.cursor ?: return
        // Practice sessions and screens other than WORKOUT never write a draft.
        if (workout.isPracticeMode || session == null || _uiState.value.screen != AppScreen.WORKOUT) return
        val draft = WorkoutResumeDraft(
            workoutDay = workout.workoutDay,
            itemIndex = cursor.itemIndex,
            setIndex = cursor.setIndex,
            repsCompleted = cursor.repsCompleted,
            totalCompletedReps = cursor.totalCompletedReps,
            savedAtEpochMs = startedAtEpochMs.takeIf { it > 0L } ?: System.currentTimeMillis(),
        )
        workoutResumeStore.save(draft)
        _uiState.update { it.copy(workoutResume = draft) }
    }

    /**
     * Consumes an offline "day" credit before a workout starts.
     */
    private fun preparePaidWorkoutStart(): Boolean = consumeOfflineCredit("day")

}
