package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.torvalia.app.data.RoutineStore
import com.torvalia.app.data.WorkoutReminderScheduler
import com.torvalia.app.model.FoodEntrySource
import com.torvalia.app.model.FoodLogEntry
import com.torvalia.app.model.FoodPortionBasis
import com.torvalia.app.model.FoodPortionConfidence
import com.torvalia.app.model.MealTimeSlot
import com.torvalia.app.model.WaterLogEntry
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GymViewModel(application: Application) : AndroidViewModel(application) {

    private val store = RoutineStore(application)
    private val reminderScheduler = WorkoutReminderScheduler(application)

    private val _uiState = MutableStateFlow(emptyState(application))

    fun saveAssistantChatSuggestions(messageId: String) {
        val message = _uiState.value.assistantChat.messages.firstOrNull { it.id == messageId } ?: return
        // Only assistant messages not yet saved go on. The flag set below makes a repeated call a
        // no-op.
        if (message.role != AssistantChatRole.ASSISTANT || message.savedSuggestions) return
        // One timestamp is shared by every entry from this message. A suggestion's own time
        // overrides it for foods, but water always uses it.
        val loggedAt = System.currentTimeMillis()
        // Any source other than "LOCAL_CATALOG", including null, is recorded as an AI estimate
        // rather than a catalog entry.
        val foods = message.suggestedFoods.map { suggestion ->
            FoodLogEntry(
                loggedAtEpochMs = suggestion.loggedAtEpochMs ?: loggedAt,
                name = suggestion.name,
                serving = suggestion.serving,
                caloriesKcal = suggestion.caloriesKcal,
                proteinGrams = suggestion.proteinGrams,
                carbohydratesGrams = suggestion.carbohydratesGrams,
                fatGrams = suggestion.fatGrams,
                creatineGrams = suggestion.creatineGrams,
                fiberGrams = suggestion.fiberGrams,
                sugarGrams = suggestion.sugarGrams,
                saturatedFatGrams = suggestion.saturatedFatGrams,
                cholesterolMilligrams = suggestion.cholesterolMilligrams,
                sodiumMilligrams = suggestion.sodiumMilligrams,
                potassiumMilligrams = suggestion.potassiumMilligrams,
                calciumMilligrams = suggestion.calciumMilligrams,
                ironMilligrams = suggestion.ironMilligrams,
                vitaminAMicrograms = suggestion.vitaminAMicrograms,
                vitaminCMilligrams = suggestion.vitaminCMilligrams,
                vitaminDMicrograms = suggestion.vitaminDMicrograms,
                vitaminB12Micrograms = suggestion.vitaminB12Micrograms,
                source = if (suggestion.source == "LOCAL_CATALOG") FoodEntrySource.LOCAL_CATALOG else FoodEntrySource.AI_ESTIMATE,
                foodCatalogId = suggestion.catalogFoodId,
                portionGrams = suggestion.portionGrams,
                mealSlot = MealTimeSlot.fromStableId(suggestion.mealSlot),
                portionConfidence = FoodPortionConfidence.fromStableId(suggestion.portionConfidence),
                portionBasis = FoodPortionBasis.fromStableId(suggestion.portionBasis),
                assumptions = suggestion.assumptions
            )
        }
        val drinks = message.suggestedWaterMilliliters.map { amount ->
            WaterLogEntry(loggedAtEpochMs = loggedAt, milliliters = amount)
        }
        // With nothing to save, the message stays unflagged and no notice is shown.
        if (foods.isEmpty() && drinks.isEmpty()) return
        updateFoodWater(
            transform = { current ->
                // New entries go first; each list keeps at most 1,000 entries.
                current.copy(
                    foodEntries = (foods + current.foodEntries).take(1_000),
                    waterEntries = (drinks + current.waterEntries).take(1_000)
                )
            },
            notice = "پیشنهادهای تأییدشدهٔ گفت‌وگو در جدول غذا و آب ذخیره شدند."
        )
        // The message is flagged only after its entries have been passed to updateFoodWater.
        _uiState.update {
            it.copy(
                assistantChat = it.assistantChat.copy(
                    messages = it.assistantChat.messages.map { current ->
                        if (current.id == messageId) current.copy(savedSuggestions = true) else current
                    }
                )
            )
        }
    }

    fun applyAssistantRoutineDraft(messageId: String) {
        val message = _uiState.value.assistantChat.messages.firstOrNull { it.id == messageId } ?: return
        if (message.role != AssistantChatRole.ASSISTANT || message.appliedRoutineDraft) return
        // A missing draft and one that cannot become a weekly program both end in the notice
        // below, with nothing stored.
        val program = message.routineDraft?.toWeeklyProgramOrNull()
        if (program == null) {
            _uiState.update {
                it.copy(
                    assistantChat = it.assistantChat.copy(
                        message = "پیش‌نویس برنامه قابل استفاده نیست؛ هیچ تغییری ذخیره نشد."
                    )
                )
            }
            return
        }
        // The program is stored first, then reminders are rebuilt from it with the current
        // settings.
        store.saveProgram(program)
        reminderScheduler.reschedule(program, _uiState.value.settings)
        // The selected day becomes the program's first routine day. With no routines, the previous
        // selection stays.
        _uiState.update {
            it.copy(
                weeklyProgram = program,
                selectedDay = program.routines.keys.firstOrNull() ?: it.selectedDay,
                assistantChat = it.assistantChat.copy(
                    messages = it.assistantChat.messages.map { current ->
                        if (current.id == messageId) current.copy(appliedRoutineDraft = true) else current
                    }
                )
            )
        }
        // Runs after the state holds the new program and the applied flag.
        syncAfterLocalChange()
    }

}
