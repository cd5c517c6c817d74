package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.torvalia.app.data.WorkoutTemplateStore
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.LoggedSet
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.WorkoutGroupKind
import com.torvalia.app.model.WorkoutTemplate
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val _uiState = MutableStateFlow(GymUiState())
    private val templateStore = WorkoutTemplateStore(application)

    /** Sets logged so far in the running workout session. */
    private val activeSetLogs = mutableListOf<LoggedSet>()

    fun addCustomExercise(day: WorkoutDay, title: String) {
        // The title is trimmed and capped at 80 characters; a blank title adds nothing.
        val cleanTitle = title.trim().take(80)
        if (cleanTitle.isEmpty()) return
        val currentRoutine = _uiState.value.program.routineFor(day)
        updateRoutine(
            day = day,
            routine = currentRoutine + RoutineItem(
                exercise = ExerciseType.CUSTOM,
                customName = cleanTitle,
            ),
        )
    }

    /**
     * Marks [itemIds] (a set of routine-item ids) as one superset / circuit group.
     * The selected exercises must be adjacent (lowest to highest contiguous) - this
     * is a no-op otherwise, as it is for [WorkoutGroupKind.NONE] or fewer than two
     * ids. The group's id, kind, and default timing are stamped onto each member,
     * ready to be tuned by [updateGroupTiming].
     */
    fun groupRoutineItems(day: WorkoutDay, itemIds: Set<String>, kind: WorkoutGroupKind) {
        if (kind == WorkoutGroupKind.NONE || itemIds.size < 2) return
        val routine = _uiState.value.program.routineFor(day)
        val indices = routine.mapIndexedNotNull { index, item -> index.takeIf { item.id in itemIds } }
        // Indices come out ascending, so the selection is contiguous only when its span equals its
        // count: [2,3,4] gives 4-2+1=3 and passes, while [2,4] gives 3 against 2 and is rejected.
        // Ids not found in the routine drop out, so fewer than two matches also stops here.
        if (indices.size < 2 || indices.last() - indices.first() + 1 != indices.size) return
        val groupId = UUID.randomUUID().toString()
        updateRoutine(
            day = day,
            routine = routine.map { item ->
                if (item.id in itemIds) {
                    item.copy(
                        groupId = groupId,
                        groupKind = kind,
                        transitionRestSeconds = kind.defaultTransitionRestSeconds,
                        roundRestSeconds = kind.defaultRoundRestSeconds,
                    )
                } else {
                    item
                }
            },
        )
    }

    /** Dissolves the group [groupId] into plain back-to-back exercises. */
    fun ungroupRoutineItems(day: WorkoutDay, groupId: String) {
        if (groupId.isBlank()) return
        val updated = _uiState.value.program.routineFor(day).map { item ->
            if (item.groupId == groupId) item.copy(groupId = null, groupKind = WorkoutGroupKind.NONE) else item
        }
        updateRoutine(day = day, routine = updated)
    }

    /** Sets the transition rest (0-120 s) and round rest (0-600 s) of every member of [groupId]. */
    fun updateGroupTiming(day: WorkoutDay, groupId: String, transitionSeconds: Int, roundSeconds: Int) {
        if (groupId.isBlank()) return
        // Out-of-range values are clamped rather than rejected, e.g. 200 s of transition rest
        // becomes 120.
        val transition = transitionSeconds.coerceIn(0, 120)
        val round = roundSeconds.coerceIn(0, 600)
        val updated = _uiState.value.program.routineFor(day).map { item ->
            if (item.groupId == groupId) {
                item.copy(transitionRestSeconds = transition, roundRestSeconds = round)
            } else {
                item
            }
        }
        updateRoutine(day = day, routine = updated)
    }

    /**
     * Snapshots the current [day] routine as a named template under [name]
     * (trimmed, capped at 80 chars). Assigns each item a brand-new id so
     * templates and the live routine never share ids.
     * No-ops on a blank name or empty routine. Capped at 50 stored templates,
     * newest first.
     */
    fun saveCurrentRoutineAsTemplate(day: WorkoutDay, name: String) {
        val cleanName = name.trim().take(80)
        val routine = _uiState.value.program.routineFor(day)
        if (cleanName.isEmpty() || routine.isEmpty()) return
        // Fresh ids keep template items distinct from the live routine they were copied from.
        val clonedRoutine = routine.map { it.copy(id = UUID.randomUUID().toString()) }
        val updated = (listOf(WorkoutTemplate(name = cleanName, routine = clonedRoutine))
            + _uiState.value.workoutTemplates)
            .take(50)
        // The store is written before the in-memory state, so the persisted list matches what the
        // UI shows next.
        templateStore.save(updated)
        _uiState.update { it.copy(workoutTemplates = updated) }
    }

    /**
     * Copies the saved template [templateId]'s routine onto [day] (regenerating
     * new item ids so several days sharing the template can't collide). No-op if
     * the template is unknown. Persisted via [updateRoutine] like any other
     * routine edit.
     */
    fun applyWorkoutTemplate(templateId: String, day: WorkoutDay) {
        val template = _uiState.value.workoutTemplates.firstOrNull { it.id == templateId } ?: return
        val routine = template.routine.map { it.copy(id = UUID.randomUUID().toString()) }
        updateRoutine(day, routine)
    }

    fun duplicateWorkoutTemplate(templateId: String) {
        val source = _uiState.value.workoutTemplates.firstOrNull { it.id == templateId } ?: return
        val copy = source.copy(
            id = UUID.randomUUID().toString(),
            name = "${source.name} (کپی)".take(80),
            routine = source.routine.map { it.copy(id = UUID.randomUUID().toString()) },
            scheduledDays = emptySet(),
            createdAt = System.currentTimeMillis(),
        )
        val updated = (listOf(copy) + _uiState.value.workoutTemplates).take(50)
        templateStore.save(updated)
        _uiState.update { it.copy(workoutTemplates = updated) }
    }

    fun renameWorkoutTemplate(templateId: String, name: String) {
        val cleanName = name.trim().take(80)
        if (cleanName.isEmpty()) return
        val updated = _uiState.value.workoutTemplates.map {
            // An unknown id leaves every template unchanged, but the list is still saved.
            if (it.id == templateId) it.copy(name = cleanName) else it
        }
        templateStore.save(updated)
        _uiState.update { it.copy(workoutTemplates = updated) }
    }

    fun deleteWorkoutTemplate(templateId: String) {
        val updated = _uiState.value.workoutTemplates.filterNot { it.id == templateId }
        templateStore.save(updated)
        _uiState.update { it.copy(workoutTemplates = updated) }
    }

    /**
     * Toggles whether [templateId] is scheduled on [day]. Enabling it also
     * applies the template to that day, replacing that day's routine. Turning
     * it off only clears the schedule mark and leaves the day's routine as is.
     */
    fun toggleWorkoutTemplateSchedule(templateId: String, day: WorkoutDay) {
        val template = _uiState.value.workoutTemplates.firstOrNull { it.id == templateId } ?: return
        val nowScheduled = day !in template.scheduledDays
        val updatedTemplate = template.copy(
            scheduledDays = if (nowScheduled) template.scheduledDays + day else template.scheduledDays - day,
        )
        val updated = _uiState.value.workoutTemplates.map {
            if (it.id == templateId) updatedTemplate else it
        }
        templateStore.save(updated)
        _uiState.update { it.copy(workoutTemplates = updated) }
        // This runs after the schedule is stored, and it replaces the day's routine with a copy of
        // the template.
        if (nowScheduled) applyWorkoutTemplate(templateId, day)
    }

    /**
     * Manual rep counter for exercises that are not live-counted: adds one rep
     * to the current set on each tap (capped at 1000), unless the workout is
     * paused, logging or resting.
     */
    fun countManualRep() {
        val current = _uiState.value.workout ?: return
        val currentItem = current.currentItem ?: return
        // Live-counted exercises get their reps elsewhere, and taps during pause, logging or rest
        // are ignored.
        if (currentItem.exercise.isLiveCounting || current.isPaused || current.isLoggingOrResting) return
        val newReps = (current.repsCompleted + 1).coerceAtMost(1000)
        _uiState.update { state ->
            val total = activeSetLogs.sumOf { it.completedReps }
            state.copy(
                workout = current.copy(
                    repsCompleted = newReps,
                    totalReps = total + newReps,
                    statusMessage = "تکرار دستی $newReps ثبت شد؛ برای پایان ست، ثبت ست را بزنید.",
                ),
            )
        }
    }

    fun removeItem(day: WorkoutDay, id: String) {
        val remaining = _uiState.value.program.routineFor(day).filter { it.id != id }
        // Groups left with fewer than two members are dissolved.
        val groupSizes = remaining.filter { it.isGrouped }
            .groupingBy { it.groupId }
            .eachCount()
        updateRoutine(
            day = day,
            routine = remaining.map { item ->
                if (item.groupId != null && (groupSizes[item.groupId] ?: 0) < 2) {
                    item.copy(
                        groupId = null,
                        groupKind = WorkoutGroupKind.NONE,
                    )
                } else {
                    item
                }
            },
        )
    }

    fun updateReps(day: WorkoutDay, id: String, reps: Int) {
        val updated = _uiState.value.program.routineFor(day).map { item ->
            if (item.id != id) item
            else {
                val clamped = reps.coerceIn(1, 100)
                item.copy(
                    reps = clamped,
                    // A single typed value collapses pyramids back to a flat plan.
                    repTargets = if (item.repTargets.isEmpty()) emptyList() else List(item.sets) { clamped },
                )
            }
        }
        updateRoutine(day = day, routine = updated)
    }

    /**
     * Sets per-set rep targets for [id]. A list whose values are all equal is
     * stored as a flat plan (empty [RoutineItem.repTargets]); genuinely varying
     * values make it a pyramid.
     */
    fun updateRepTargets(day: WorkoutDay, id: String, targets: List<Int>) {
        val updated = _uiState.value.program.routineFor(day).map { item ->
            if (item.id != id || targets.size != item.sets) {
                item
            } else {
                val clamped = targets.map { it.coerceIn(1, 100) }
                // Keep `reps` coherent with the flat plan when applicable.
                val newReps = clamped.firstOrNull() ?: item.reps
                item.copy(
                    reps = newReps,
                    repTargets = if (clamped.distinct().size <= 1) emptyList() else clamped,
                )
            }
        }
        updateRoutine(day = day, routine = updated)
    }

}
