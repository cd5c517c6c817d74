package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.AiAssistantChatClient
import com.torvalia.app.data.RoutineStore
import com.torvalia.app.data.WorkoutReminderScheduler
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Assistant proposal flow: confirms a proposal with the assistant service, applies its
// change to the program, meal plan or nutrition targets, and marks it applied.
class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val store = RoutineStore(application)
    private val reminderScheduler = WorkoutReminderScheduler.getInstance(application)
    private val aiAssistantChatClient = AiAssistantChatClient.getInstance(application)
    private val _uiState = MutableStateFlow(GymUiState())

    private companion object

    fun confirmAssistantProposal(messageId: String, proposalId: String) {
        val message = _uiState.value.assistantChat.messages
            .firstOrNull { candidate -> candidate.id == messageId }
        val proposal = message?.proposals?.firstOrNull { candidate -> candidate.id == proposalId }
        // Only an unapplied proposal on an assistant message can be confirmed. Anything else
        // returns before any network call is made.
        if (message?.role != AssistantChatRole.ASSISTANT || proposal == null || proposal.applied) return

        viewModelScope.launch {
            runCatching {
                // Confirmation with the service comes first, so if it throws, onFailure runs
                // before any local change is made.
                aiAssistantChatClient.confirmProposal(proposal.id)
                // Re-read the state: the proposal may have changed while confirming.
                val current = _uiState.value
                val currentMessage = current.assistantChat.messages
                    .firstOrNull { candidate -> candidate.id == messageId }
                val currentProposal = currentMessage?.proposals
                    ?.firstOrNull { candidate -> candidate.id == proposalId }
                // This repeats the entry guard against the fresh state. A proposal applied in the
                // meantime fails here with IllegalArgumentException and is not applied twice.
                require(
                    currentMessage?.role == AssistantChatRole.ASSISTANT &&
                        currentProposal != null &&
                        !currentProposal.applied,
                )
                // A missing field or an unknown kind throws through error() or require(), so a
                // proposal that fails validation never reaches markAssistantProposalApplied.
                when (currentProposal.kind) {
                    "change_rest" -> {
                        val day = WorkoutDay.fromId(currentProposal.dayId ?: error("day")) ?: error("day")
                        val routineIndex = currentProposal.routineIndex ?: error("index")
                        val restType = currentProposal.restType ?: error("rest")
                        val restSeconds = currentProposal.restSeconds ?: error("seconds")
                        val routine = current.program.routineFor(day)
                        require(routineIndex in routine.indices)
                        val item = routine[routineIndex]
                        // Rest values are only accepted for an item that belongs to a group.
                        require(item.isGrouped)
                        // Transition rest is capped at 120 seconds and round rest at 600. Any
                        // other rest type is rejected, and a round rest of 700 fails the range
                        // check below.
                        val maxSeconds = when (restType) {
                            "transition" -> 120
                            "round" -> 600
                            else -> error("rest")
                        }
                        require(restSeconds in 0..maxSeconds)
                        val updated = routine.mapIndexed { index, exercise ->
                            if (index != routineIndex) {
                                exercise
                            } else if (restType == "transition") {
                                exercise.copy(groupTransitionRestSeconds = restSeconds)
                            } else {
                                exercise.copy(groupRestSeconds = restSeconds)
                            }
                        }
                        saveAssistantProgram(current.program.withRoutine(day, updated))
                    }
                    "replace_exercise" -> {
                        val day = WorkoutDay.fromId(currentProposal.dayId ?: error("day")) ?: error("day")
                        val routineIndex = currentProposal.routineIndex ?: error("index")
                        // Both an unknown exercise id and CUSTOM end in error("exercise").
                        val replacementType = currentProposal.replacementExerciseId
                            ?.let(ExerciseType::fromId)
                            ?.takeIf { exercise -> exercise != ExerciseType.CUSTOM }
                            ?: error("exercise")
                        val routine = current.program.routineFor(day)
                        require(routineIndex in routine.indices)
                        val updated = routine.mapIndexed { index, item ->
                            if (index == routineIndex) {
                                // Clearing groupId takes the replaced item out of whatever group
                                // it was in.
                                item.copy(
                                    exerciseType = replacementType,
                                    groupId = null,
                                )
                            } else {
                                item
                            }
                        }
                        saveAssistantProgram(current.program.withRoutine(day, updated))
                    }
                    "adjust_routine" -> {
                        val day = WorkoutDay.fromId(currentProposal.dayId ?: error("day")) ?: error("day")
                        val routineIndex = currentProposal.routineIndex ?: error("index")
                        val sets = currentProposal.sets ?: error("sets")
                        val reps = currentProposal.reps ?: error("reps")
                        // Both ranges include their bounds: 1 to 10 sets and 1 to 100 reps.
                        require(sets in 1..10 && reps in 1..100)
                        val routine = current.program.routineFor(day)
                        require(routineIndex in routine.indices)
                        val updated = routine.mapIndexed { index, item ->
                            if (index == routineIndex) item.copy(targetReps = reps, targetSets = sets) else item
                        }
                        saveAssistantProgram(current.program.withRoutine(day, updated))
                    }
                    "add_food_water" -> saveAssistantFoodWaterProposal(currentProposal, current)
                    "next_week_plan" -> {
                        // A draft that does not convert to a weekly program fails the whole
                        // proposal.
                        val nextProgram = currentProposal.routineDraft
                            ?.toWeeklyProgramOrNull()
                            ?: error("plan")
                        saveAssistantProgram(nextProgram)
                    }
                    "set_nutrition_targets" -> saveAssistantNutritionTargets(currentProposal, current)
                    "edit_meal_plan" -> saveAssistantMealPlanProposal(currentProposal, current)
                    else -> error("proposal")
                }
                // This is reached only when the chosen branch finished without throwing.
                markAssistantProposalApplied(messageId, proposalId)
            }.onFailure {
                // Any exception from confirming, validating or saving ends here and shows an error
                // in the chat. markAssistantProposalApplied is not reached, so the proposal stays
                // unapplied.
                _uiState.update { state ->
                    state.copy(
                        assistantChat = state.assistantChat.copy(
                            error = "پیشنهاد تأیید نشد؛ چیزی ذخیره نشد.",
                        ),
                    )
                }
            }
        }
    }

    private fun saveAssistantProgram(
        program: WeeklyProgram,
        persistImmediately: Boolean = false,
    ): Boolean {
        // A store that throws counts as a failed save. Reminders, UI state and sync are then left
        // untouched.
        val saved = runCatching { store.saveProgram(program, persistImmediately) }
            .getOrDefault(false)
        if (!saved) return false
        // Reminders are built from the new program but the current settings.
        reminderScheduler.reschedule(program, _uiState.value.settings)
        // Keep the selected day if it still has exercises, otherwise move to the first planned day.
        _uiState.update { state ->
            state.copy(program = program, selectedDay = state.selectedDay.takeIf { day ->
                program.routineFor(day).isNotEmpty()
            } ?: program.routines.keys.firstOrNull() ?: state.selectedDay)
        }
        syncAfterLocalChange()
        return true
    }

}
