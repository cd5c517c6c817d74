package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GymViewModel(application: Application) : AndroidViewModel(application) {

    private val _uiState: MutableStateFlow<GymUiState>

    private companion object

    // Builds a weekly program from the plan in the latest chat message and saves it;
    // any validation problem is reported as the planner's error message instead.
    fun applyWorkoutPlannerChatPlan() {
                // The state is read once here, so the first-run check after saving uses this
                // snapshot rather than whatever saveAssistantProgram leaves in the state.
                val current = _uiState.value
                val fitnessProfile = current.fitnessProfile
                val plan = current.workoutPlanner.chatMessages.lastOrNull()?.plan
                if (fitnessProfile == null || plan == null) {
                    _uiState.update {
                        it.copy(
                            workoutPlanner = it.workoutPlanner.copy(
                                errorMessage = "ابتدا یک پیش‌نویس برنامه از گفت‌وگو دریافت کنید."
                            )
                        )
                    }
                    return
                }
                val approvedCustomKeys = current.workoutPlanner.approvedCustomExerciseKeys

                // Any error() below aborts the whole plan, so nothing is saved unless every day
                // and exercise is valid. Its message becomes the planner's error text.
                runCatching {
                    // associate keeps the last entry per key, so a repeated dayId replaces the
                    // earlier day.
                    val days = plan.days.associate { day ->
                        val workoutDay = WorkoutDay.fromId(day.dayId)
                            ?: error("روز تمرین نامعتبر است")
                        // The index is the exercise's position within its day and is part of the
                        // custom-approval key.
                        val items = day.exercises.mapIndexed { index, exercise ->
                            val resolved = exercise.resolvedExerciseId
                                ?: resolveWorkoutPlannerExerciseId(
                                    exercise.exerciseId,
                                    exercise.exerciseName,
                                    fitnessProfile
                                )
                            // An id that cannot be resolved gives a null type, which is handled
                            // the same as CUSTOM.
                            val exerciseType = resolved?.let { ExerciseType.fromId(it) }
                            // Per-set targets are only kept when there is exactly one per set.
                            val targets = exercise.repTargets
                                .takeIf { it.size == exercise.sets }
                                ?.map { it.coerceIn(1, 100) }
                                .orEmpty()
                            if (exerciseType == null || exerciseType == ExerciseType.CUSTOM) {
                                val key = workoutPlannerExerciseKey(
                                    day.dayId,
                                    index,
                                    exercise.exerciseName
                                )
                                // An unknown or custom exercise must have been approved under
                                // exactly this day, position and name.
                                if (key !in approvedCustomKeys) {
                                    error("برای حرکت «${exercise.exerciseName}» ابتدا جایگزین بگیرید یا آن را به‌عنوان حرکت سفارشی تأیید کنید.")
                                }
                                // Values are clamped rather than rejected. For example, reps 0 and
                                // sets 15 become 1 and 10. The name is trimmed and cut to 80
                                // characters.
                                RoutineItem(
                                    exerciseType = ExerciseType.CUSTOM,
                                    targetReps = exercise.reps.coerceIn(1, 100),
                                    targetSets = exercise.sets.coerceIn(1, 10),
                                    customExerciseName = exercise.exerciseName.trim().take(80),
                                    repTargets = targets
                                )
                            } else {
                                RoutineItem(
                                    exerciseType = exerciseType,
                                    targetReps = exercise.reps.coerceIn(1, 100),
                                    targetSets = exercise.sets.coerceIn(1, 10),
                                    repTargets = targets
                                )
                            }
                        }
                        workoutDay to items
                    }.filterValues { it.isNotEmpty() }
                    // Days whose exercise list was empty have been dropped, so a plan with no
                    // exercises yields an empty program.
                    WeeklyProgram(days)
                }.onSuccess { program ->
                    saveAssistantProgram(program)
                    if (current.workoutPlanner.isFirstRunSelection) {
                        completeFirstRunPlanSelection()
                    } else {
                        _uiState.update {
                            it.copy(
                                workoutPlanner = it.workoutPlanner.copy(
                                    errorMessage = null,
                                    isPlanApplied = true
                                )
                            )
                        }
                        goBack()
                    }
                }.onFailure { error ->
                    _uiState.update {
                        it.copy(
                            workoutPlanner = it.workoutPlanner.copy(
                                errorMessage = error.message
                                    ?: "پیش‌نویس برنامه هنوز آماده اعمال نیست."
                            )
                        )
                    }
                }
    }
}
