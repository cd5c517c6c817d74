package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.torvalia.app.data.AiAssistantChatClient
import com.torvalia.app.data.AiAssistantProposal
import com.torvalia.app.data.AiFoodPlanClient
import com.torvalia.app.data.AiWorkoutPlannerClient
import com.torvalia.app.data.AppSettingsStore
import com.torvalia.app.data.FoodWaterStore
import com.torvalia.app.data.TorvaLiaAccountClient
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.FoodEntrySource
import com.torvalia.app.model.FoodLogEntry
import com.torvalia.app.model.FoodPortionBasis
import com.torvalia.app.model.FoodPortionConfidence
import com.torvalia.app.model.MealTimeSlot
import com.torvalia.app.model.NutritionTargets
import com.torvalia.app.model.PlannedMeal
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.SharePolicy
import com.torvalia.app.model.WaterLogEntry
import com.torvalia.app.model.WorkoutDay
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GymViewModel(app: Application) : AndroidViewModel(app) {
    private val foodWaterStore = FoodWaterStore(app)
    private val settingsStore = AppSettingsStore(app)
    private val accountClient = TorvaLiaAccountClient()
    private val aiAssistantChatClient = AiAssistantChatClient(accountClient)
    private val aiWorkoutPlannerClient = AiWorkoutPlannerClient(accountClient)
    private val aiFoodPlanClient = AiFoodPlanClient(accountClient)
    private val _uiState = MutableStateFlow(GymUiState())
    fun retryAssistantChatMessage() {
        // This resends the text of the latest user message. It does nothing if there is no user
        // message or its text is blank.
        val message = _uiState.value.assistantChat.messages
            .lastOrNull { it.role == AssistantChatRole.USER }
            ?.text
            ?.takeIf { it.isNotBlank() }
            ?: return
        sendAssistantChatMessage(message, emptyList())
    }

    /**
     * Each AI feature is enabled only when its client is configured and an account session is
     * saved.
     */
    fun refreshAiConfiguration() {
        _uiState.update {
            it.copy(
                assistantChat = it.assistantChat.copy(
                    enabled = aiAssistantChatClient.isConfigured && accountClient.savedSession != null,
                ),
                workoutPlanner = it.workoutPlanner.copy(
                    enabled = aiWorkoutPlannerClient.isConfigured && accountClient.savedSession != null,
                ),
                foodPlanner = it.foodPlanner.copy(
                    enabled = aiFoodPlanClient.isConfigured && accountClient.savedSession != null,
                ),
            )
        }
    }

    fun selectDay(day: WorkoutDay) {
        _uiState.update { it.copy(day = day) }
    }

    fun addExercise(day: WorkoutDay, exercise: ExerciseType) {
        // The exercise is added to the end of the day's routine. The same exercise type can appear
        // more than once.
        val routine = _uiState.value.program.routineFor(day) + RoutineItem(exercise = exercise)
        updateRoutine(day, routine)
    }

    private fun saveAssistantFoodWaterProposal(proposal: AiAssistantProposal, state: GymUiState) {
        // All checks run before any entry is built or saved, so one out-of-range food or water
        // amount rejects the whole proposal with IllegalArgumentException and nothing is stored.
        require(proposal.foods.size <= 12 && proposal.waterMilliliters.size <= 6)
        require(proposal.waterMilliliters.all { it in 50..5_000 })
        require(proposal.foods.all { food ->
            food.name.isNotBlank() && food.name.length <= 100
                && food.serving.isNotBlank() && food.serving.length <= 120
                && food.caloriesKcal in 0..10_000
                && food.proteinGrams in 0.0..1_000.0
                && food.carbohydratesGrams in 0.0..1_000.0
                && food.fatGrams in 0.0..1_000.0
                && food.creatineGrams in 0.0..50.0
        })
        val now = System.currentTimeMillis()
        // A food without its own time gets the shared save time. Water entries always use that
        // time.
        val foodEntries = proposal.foods.map { food ->
                FoodLogEntry(
                    loggedAtEpochMs = food.loggedAtEpochMs ?: now,
                    name = food.name,
                    serving = food.serving,
                    caloriesKcal = food.caloriesKcal,
                    proteinGrams = food.proteinGrams,
                    carbohydratesGrams = food.carbohydratesGrams,
                    fatGrams = food.fatGrams,
                    creatineGrams = food.creatineGrams,
                    fiberGrams = food.fiberGrams,
                    sugarGrams = food.sugarGrams,
                    saturatedFatGrams = food.saturatedFatGrams,
                    cholesterolMilligrams = food.cholesterolMilligrams,
                    sodiumMilligrams = food.sodiumMilligrams,
                    potassiumMilligrams = food.potassiumMilligrams,
                    calciumMilligrams = food.calciumMilligrams,
                    ironMilligrams = food.ironMilligrams,
                    vitaminAMicrograms = food.vitaminAMicrograms,
                    vitaminCMilligrams = food.vitaminCMilligrams,
                    vitaminDMicrograms = food.vitaminDMicrograms,
                    vitaminB12Micrograms = food.vitaminB12Micrograms,
                    source = FoodEntrySource.AI_ESTIMATE,
                    catalogFoodId = food.catalogFoodId,
                    portionGrams = food.portionGrams,
                    mealSlot = MealTimeSlot.fromStableId(food.mealSlot),
                    portionConfidence = FoodPortionConfidence.fromStableId(food.portionConfidence),
                    portionBasis = FoodPortionBasis.fromStableId(food.portionBasis),
                    portionAssumptions = food.assumptions,
                )
            }
        val waterEntries = proposal.waterMilliliters.map {
                WaterLogEntry(timestampEpochMs = now, milliliters = it)
            }
        // New entries go in front of the stored ones before the cap, so when the log is full the
        // entries at the end of the old list are dropped. For example, 998 stored foods plus 5 new
        // ones keep 1,000, and the last 3 old entries are lost.
        val updated = state.foodWaterLog.copy(
            foodEntries = (foodEntries + state.foodWaterLog.foodEntries).take(MAX_LOG_ENTRIES),
            waterEntries = (waterEntries + state.foodWaterLog.waterEntries).take(MAX_LOG_ENTRIES),
        )
        // The log is written to the store before the UI state changes. Sync runs last, after both
        // hold the new log.
        foodWaterStore.save(updated)
        _uiState.update {
            it.copy(foodWaterLog = updated, statusMessage = "پیشنهاد تأییدشده ذخیره شد.")
        }
        syncAfterLocalChange()
    }

    private fun saveAssistantMealPlanProposal(proposal: AiAssistantProposal, state: GymUiState) {
        require(proposal.plannedMeals.size <= 12)
        // An unknown meal slot throws before anything is saved. A blank id gets a fresh random
        // UUID.
        val planned = proposal.plannedMeals
            .map { meal ->
                PlannedMeal(
                    id = meal.id.trim().ifBlank { UUID.randomUUID().toString() },
                    slot = MealTimeSlot.fromStableId(meal.slot) ?: error("meal slot"),
                    name = meal.name.trim(),
                    portion = meal.portion.trim(),
                    portionGrams = meal.portionGrams,
                    caloriesKcal = meal.caloriesKcal,
                    proteinGrams = meal.proteinGrams,
                    carbohydratesGrams = meal.carbohydratesGrams,
                    fatGrams = meal.fatGrams,
                    notes = meal.notes.trim(),
                )
            }
            .distinctBy { it.id }
            .sortedBy { it.id }
        // Completions whose plan id no longer appears in the new plan are dropped, so none point
        // at a removed meal.
        val activePlanIds = planned.map { it.id }.toHashSet()
        val updated = state.foodWaterLog.copy(
            plannedMeals = planned,
            mealCompletions = state.foodWaterLog.mealCompletions
                .filter { it.planId in activePlanIds },
        )
        foodWaterStore.save(updated)
        _uiState.update {
            it.copy(
                foodWaterLog = updated,
                statusMessage = "برنامه وعده‌های امروز پس از تأیید شما به‌روزرسانی شد.",
            )
        }
        syncAfterLocalChange()
    }

    private fun saveAssistantNutritionTargets(
        proposal: AiAssistantProposal,
        state: GymUiState,
    ) {
        // A proposal without targets throws IllegalStateException, and the journal is left
        // unchanged.
        val suggestion = proposal.nutritionTargets ?: error("nutrition targets")
        val updated = NutritionTargets(
            caloriesKcal = suggestion.caloriesKcal,
            proteinGrams = suggestion.proteinGrams,
            carbohydratesGrams = suggestion.carbohydratesGrams,
            fatGrams = suggestion.fatGrams,
            waterMilliliters = suggestion.waterMilliliters,
            caloriesMinKcal = suggestion.caloriesMinKcal,
            caloriesMaxKcal = suggestion.caloriesMaxKcal,
            proteinMinGrams = suggestion.proteinMinGrams,
            proteinMaxGrams = suggestion.proteinMaxGrams,
            carbohydratesMinGrams = suggestion.carbohydratesMinGrams,
            carbohydratesMaxGrams = suggestion.carbohydratesMaxGrams,
            fatMinGrams = suggestion.fatMinGrams,
            fatMaxGrams = suggestion.fatMaxGrams,
            waterMinMilliliters = suggestion.waterMinMilliliters,
            waterMaxMilliliters = suggestion.waterMaxMilliliters,
            updatedAtEpochMs = System.currentTimeMillis(),
            sharing = state.journal.nutritionTargets?.sharing ?: SharePolicy(),
        )
        updateJournal(
            transform = { it.copy(nutritionTargets = updated) },
            successMessage = "هدف و حدود پیشنهادی تغذیه پس از تأیید شما ذخیره شد.",
        )
    }

    /**
     * Only the proposal with the matching id inside the matching message is marked applied. The
     * chat error is cleared in the same update.
     */
    private fun markAssistantProposalApplied(messageId: String, proposalId: String) {
        _uiState.update { state ->
            val assistantChat = state.assistantChat
            state.copy(
                assistantChat = assistantChat.copy(messages = assistantChat.messages.map { message ->
                    if (message.id != messageId) return@map message
                    message.copy(proposals = message.proposals.map { proposal ->
                        if (proposal.id == proposalId) proposal.copy(applied = true) else proposal
                    })
                },
                    errorMessage = null,
                ))
        }
    }

    fun clearAssistantChatError() {
        _uiState.update { it.copy(assistantChat = it.assistantChat.copy(errorMessage = null)) }
    }

    fun setAssistantSpecialistActivityVisible(visible: Boolean) {
        val settings = _uiState.value.settings.copy(
            assistantSpecialistActivityVisible = visible,
        )
        // Settings are saved first, then both the settings and the chat's copy of the flag are
        // updated together so they stay in step.
        settingsStore.save(settings)
        _uiState.update {
            it.copy(
                settings = settings,
                assistantChat = it.assistantChat.copy(
                    specialistActivityVisible = visible,
                ),
            )
        }
    }

    private companion object {
        /**
         * This cap applies to food and water entries separately.
         */
        const val MAX_LOG_ENTRIES = 1_000
    }
}
