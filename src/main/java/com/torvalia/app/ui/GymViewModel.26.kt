package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.torvalia.app.data.AiWorkoutPlannerAppExercise
import com.torvalia.app.data.AiWorkoutPlannerChatPlan
import com.torvalia.app.data.FoodWaterStore
import com.torvalia.app.data.WeeklyFoodPlanStore
import com.torvalia.app.model.ExerciseEquipmentCatalog
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.FoodPlanDay
import com.torvalia.app.model.FoodPlanSource
import com.torvalia.app.model.MealTimeSlot
import com.torvalia.app.model.PlannedMeal
import com.torvalia.app.model.PlannedSupplement
import com.torvalia.app.model.SupplementFrequency
import com.torvalia.app.model.SupplementTiming
import com.torvalia.app.model.WeeklyFoodPlan
import com.torvalia.app.model.assistantEquipmentNames
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GymViewModel(
    application: Application,
    private val foodWaterStore: FoodWaterStore = FoodWaterStore(application),
    private val weeklyFoodPlanStore: WeeklyFoodPlanStore = WeeklyFoodPlanStore(application),
    private val _uiState: MutableStateFlow<GymUiState>
    ) : AndroidViewModel(application) {

    fun applyFoodPlannerChatPlan() {
        // This snapshot is what the success path reads for isFirstRunSelection and foodWaterLog,
        // even after the plan is built.
        val state = _uiState.value
        // Only the newest chat message counts. If a later reply carries no plan, applying fails
        // even when an earlier message had one.
        val plan = state.foodPlanner.chatMessages.lastOrNull()?.plan
        if (plan == null) {
            _uiState.update {
                it.copy(
                    foodPlanner = it.foodPlanner.copy(
                        errorMessage = "ابتدا یک پیش‌نویس برنامه غذایی از گفت‌وگو دریافت کنید."
                    )
                )
            }
            return
        }
        // Any error() below, from an unknown meal slot, supplement frequency or timing, discards
        // the whole plan. Its message becomes errorMessage and nothing is saved.
        runCatching {
            WeeklyFoodPlan(
                planId = "ai_${UUID.randomUUID()}",
                title = plan.headline.trim().take(160),
                summary = plan.rationale.firstOrNull()?.trim()?.take(500)
                    ?.ifBlank { "برنامه غذایی هفت‌روزه قابل ویرایش." }
                    ?: "برنامه غذایی هفت‌روزه قابل ویرایش.",
                source = FoodPlanSource.AI,
                days = plan.days.map { day ->
                    FoodPlanDay(
                        dayId = day.dayId,
                        label = day.label.trim().take(40),
                        meals = day.meals.map { meal ->
                            PlannedMeal(
                                slot = MealTimeSlot.fromStableId(meal.slot)
                                    ?: error("زمان وعده نامعتبر است"),
                                name = meal.name.trim().take(120),
                                portion = meal.portion.trim().take(120),
                                notes = meal.notes.trim().take(1_000)
                            )
                        }
                    )
                },
                supplements = plan.supplements.map { supplement ->
                    PlannedSupplement(
                        name = supplement.name.trim().take(120),
                        amount = supplement.amount.coerceIn(0.0001, 100_000.0),
                        unit = supplement.unit.trim().take(30),
                        timeOfDay = supplement.timeOfDay.trim(),
                        frequency = SupplementFrequency.fromStableId(supplement.frequency)
                            ?: error("تناوب مکمل نامعتبر است"),
                        timing = SupplementTiming.fromStableId(supplement.timing)
                            ?: error("زمان‌بندی مکمل نامعتبر است"),
                        notes = listOf(
                            "دسته: ${supplement.category.trim().take(60)}",
                            supplement.notes.trim().take(900)
                        ).filter { it.isNotBlank() }.joinToString(" · ").take(1_000)
                    )
                },
                rationale = plan.rationale.take(5).map { it.take(240) },
                warnings = emptyList(),
                nutritionDisclaimer = "این برنامه راهنمای عمومی تغذیه است، رژیم درمانی یا جایگزین توصیه متخصص تغذیه نیست."
            )
        }.onSuccess { foodPlan ->
            // First-run selection finishes through its own flow instead of saving here.
            if (state.foodPlanner.isFirstRunSelection) {
                // The return leaves applyFoodPlannerChatPlan, because onSuccess is inline. The
                // store writes, the state update, the sync and the navigation below are all
                // skipped.
                completeFirstRunFoodSelection(foodPlan)
                return
            }
            weeklyFoodPlanStore.save(foodPlan)
            // Today's meals come from the new plan. If the plan has no day for the current day id,
            // the logged planned meals are kept. Supplements are always replaced.
            val foodWaterLog = state.foodWaterLog.copy(
                plannedMeals = foodPlan.day(currentFoodPlanDayId())?.meals
                    ?: state.foodWaterLog.plannedMeals,
                plannedSupplements = foodPlan.supplements
            )
            // The log is written only when the planned meals or supplements actually changed.
            if (foodWaterLog != state.foodWaterLog) {
                foodWaterStore.save(foodWaterLog)
            }
            _uiState.update {
                it.copy(
                    foodPlanner = it.foodPlanner.copy(errorMessage = null, planSaved = true),
                    foodWaterLog = foodWaterLog,
                    weeklyFoodPlan = foodPlan,
                    actionMessage = "برنامه غذایی جدید با تأیید شما ذخیره شد."
                )
            }
            // The sync and the navigation run only after both stores and the UI state hold the new
            // plan.
            syncAfterLocalChange()
            goBack()
        }.onFailure { failure ->
            _uiState.update {
                it.copy(
                    foodPlanner = it.foodPlanner.copy(
                        errorMessage = failure.message ?: "پیش‌نویس برنامه غذایی معتبر نیست."
                    )
                )
            }
        }
    }

    /**
     * CUSTOM is never offered. distinct() drops the title when it equals the spaced id, so an id
     * like "push_up" with title "push up" yields one alias.
     */
    private fun workoutPlannerAppCatalog(): List<AiWorkoutPlannerAppExercise> = ExerciseType.entries
        .filter { type -> type != ExerciseType.CUSTOM }
        .map { type ->
            AiWorkoutPlannerAppExercise(
                exerciseId = type.stableId,
                name = type.title,
                aliases = listOf(type.stableId.replace('_', ' '), type.title).distinct()
            )
        }

    /**
     * Only exerciseId is rewritten. Every other field of each day and exercise is kept.
     */
    private fun resolveWorkoutPlannerPlan(
        plan: AiWorkoutPlannerChatPlan,
        profile: FitnessProfile
    ): AiWorkoutPlannerChatPlan = plan.copy(
        days = plan.days.map { day ->
            day.copy(
                exercises = day.exercises.map { exercise ->
                    exercise.copy(
                        exerciseId = resolveWorkoutPlannerExerciseId(
                            rawId = exercise.exerciseId,
                            rawName = exercise.exerciseName,
                            profile = profile
                        )
                    )
                }
            )
        }
    )

    /**
     * Returns the first non-CUSTOM type, in enum order, whose alias matches the id or the name and
     * whose equipment the profile supports. A valid rawId is dropped to null when the equipment is
     * missing. The result is never rawId unchanged.
     */
    private fun resolveWorkoutPlannerExerciseId(
        rawId: String?,
        rawName: String,
        profile: FitnessProfile
    ): String? {
        val equipmentIds = assistantEquipmentNames(profile).toSet()
        val normalizedName = normalizeWorkoutPlannerExerciseName(rawName)
        return ExerciseType.entries
            .filter { type -> type != ExerciseType.CUSTOM }
            .firstOrNull { type ->
                val aliases = setOf(
                    type.stableId,
                    type.stableId.replace('_', ' '),
                    type.title
                ).map { normalizeWorkoutPlannerExerciseName(it) }
                // rawId is normalized like the aliases, so "Push-Up" and "push_up" both become
                // "push up".
                val matchesId = rawId != null &&
                    aliases.any { it == normalizeWorkoutPlannerExerciseName(rawId) }
                val matchesName = aliases.any { it == normalizedName }
                (matchesId || matchesName) &&
                    ExerciseEquipmentCatalog.isSupportedByEquipmentIds(type, equipmentIds)
            }
            ?.stableId
    }

    // Folds Arabic yeh and kaf into their Persian forms and collapses punctuation to spaces.
    private fun normalizeWorkoutPlannerExerciseName(value: String): String = value
        .trim()
        .lowercase()
        .replace('ي', 'ی')
        .replace('ك', 'ک')
        .replace(Regex("[^\\p{L}\\p{N}]+"), " ")
        .trim()

    private companion object
}
