package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.torvalia.app.data.AiWorkoutPlannerMuscleCoverage
import com.torvalia.app.data.AiWorkoutPlannerProfile
import com.torvalia.app.data.AiWorkoutPlannerRequest
import com.torvalia.app.data.AiWorkoutPlannerRoutineContext
import com.torvalia.app.data.FoodCatalogSnapshot
import com.torvalia.app.data.FoodWaterStore
import com.torvalia.app.data.currentAiDateContext
import com.torvalia.app.domain.AiFoodWaterAdviceState
import com.torvalia.app.domain.AiNutritionEstimateState
import com.torvalia.app.domain.DynamicFoodPlanGenerator
import com.torvalia.app.domain.FreeFoodPlans
import com.torvalia.app.domain.LabReportExtractionState
import com.torvalia.app.domain.NutritionTargetResolver
import com.torvalia.app.domain.TrainingWeekWindow
import com.torvalia.app.domain.WorkoutDayClassifier
import com.torvalia.app.model.DailyNutritionTarget
import com.torvalia.app.model.ExerciseCatalog
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.FoodPlanStyle
import com.torvalia.app.model.FoodPreference
import com.torvalia.app.model.MuscleGroup
import com.torvalia.app.model.WeeklyFoodPlan
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.model.assistantEquipmentNames
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private lateinit var _uiState: MutableStateFlow<GymUiState>
    private lateinit var foodWaterStore: FoodWaterStore
    private val localFoodCatalog: FoodCatalogSnapshot? = null

    private companion object

    fun generateLocalFirstRunFoodPlan(style: FoodPlanStyle): WeeklyFoodPlan {
        val state = _uiState.value
        val profile = state.fitnessProfile ?: error("ابتدا پروفایل خود را کامل کنید.")
        val catalog = localFoodCatalog
            ?: error("کاتالوگ غذایی محلی در این نسخه در دسترس نیست.")
        val entry = FreeFoodPlans.find(style.stableId)
            ?: error("سبک غذایی انتخاب‌شده معتبر نیست.")
        val trainingDays = WorkoutDayClassifier.typesByDay(state.program)
        val targets = linkedMapOf<WorkoutDay, DailyNutritionTarget>()
        // Every day needs a target. getValue throws if the classifier map lacks a day, and
        // linkedMapOf keeps the week order.
        for (day in WorkoutDayClassifier.persianWeekOrder) {
            val resolution = NutritionTargetResolver.resolve(
                manualTargets = state.journal.nutritionTargets,
                profile = profile,
                trainingDay = trainingDays.getValue(day),
                dietRules = entry.rules
            )
            // One day that cannot be resolved aborts the whole plan, using the resolver's warning
            // when it gives one.
            if (!resolution.canGeneratePlan) {
                error(resolution.reviewWarning ?: "برای ساخت برنامه غذایی نیاز به بررسی تخصصی وجود دارد.")
            }
            // Throws if the resolver allows generation but returns no target.
            targets[day] = requireNotNull(resolution.target)
        }
        val plan = DynamicFoodPlanGenerator.generate(
            profile = profile,
            program = state.program,
            style = style,
            targetsByDay = targets,
            preference = FoodPreference(),
            foods = catalog.foods,
            catalogVersion = catalog.version,
            checkIns = currentWeekMoods(state.personalHealth.checkIns)
        )
        return plan
    }

    private fun buildWorkoutPlannerRequest(state: GymUiState, requestNote: String): AiWorkoutPlannerRequest? {
        val profile = state.fitnessProfile ?: return null
        // Read once so the week window, recency status and date context all use the same instant.
        val nowMs = System.currentTimeMillis()
        val window = TrainingWeekWindow.current(nowMs)
        val weights = mutableMapOf<MuscleGroup, Double>()
        val sets = mutableMapOf<MuscleGroup, Int>()
        val lastCompletedAt = mutableMapOf<MuscleGroup, Long>()
        state.history.forEach { entry ->
            entry.sets.forEach { set ->
                val setTimestamp = set.completedAtEpochMs?.takeIf { it > 0L } ?: entry.completedAtEpochMs
                // Sets outside the current training week, or with no completed or planned reps,
                // add nothing; the plannedReps check also keeps the division below from dividing
                // by zero.
                if (!window.contains(setTimestamp) || set.completedReps <= 0 || set.plannedReps <= 0) return@forEach
                val exercise = ExerciseType.fromId(set.exerciseId) ?: return@forEach
                // Completion ratio is capped to 0..1, so extra reps earn no extra credit. For
                // example, 12 of 10 reps gives 1.0, and 5 of 10 with a setCredit of 0.5 adds 0.25
                // to that muscle's load.
                val performance = (set.completedReps.toDouble() / set.plannedReps.toDouble())
                    .coerceIn(0.0, 1.0)
                ExerciseCatalog.trainingCredits(exercise).forEach { credit ->
                    weights[credit.muscle] = (weights[credit.muscle] ?: 0.0) +
                        credit.setCredit * performance
                    // Counts one set per credited muscle whatever the performance, so a muscle can
                    // show sets while its load stays small.
                    sets[credit.muscle] = (sets[credit.muscle] ?: 0) + 1
                    lastCompletedAt[credit.muscle] = maxOf(
                        lastCompletedAt[credit.muscle] ?: 0L,
                        setTimestamp
                    )
                }
            }
        }

        val coverage = MuscleGroup.entries.map { muscle ->
            val relativeLoad = weights[muscle] ?: 0.0
            val lastTrainedMs = lastCompletedAt[muscle]
            // Trained within the last three days counts as recently trained.
            val status = when {
                // Zero load is checked first, so it wins over a recent timestamp.
                relativeLoad <= 0.0 -> "undertrained"
                // 3 days is 259,200,000 ms, measured from the same nowMs that fixed the week
                // window.
                lastTrainedMs != null && nowMs - lastTrainedMs < 3L * 24 * 60 * 60 * 1_000L ->
                    "recently_trained"
                else -> "balanced"
            }
            AiWorkoutPlannerMuscleCoverage(
                muscle = muscle.name.lowercase(),
                relativeLoad = relativeLoad,
                completedSets = sets[muscle] ?: 0,
                lastTrainedAtEpochMs = lastTrainedMs.takeIf { it != null && it > 0L },
                status = status
            )
        }

        val routineContext = state.toAssistantRoutineHistoryContext()
        return AiWorkoutPlannerRequest(
            profile = AiWorkoutPlannerProfile(
                goal = profile.goal.name.lowercase(),
                experience = profile.experience.name.lowercase(),
                trainingStatus = profile.currentTrainingStatus?.stableId,
                trainingDays = profile.trainingDays.map { it.stableId }.sorted(),
                equipment = profile.assistantEquipmentNames(),
                targetWeightKg = profile.targetWeightKg,
                limitationsNote = profile.optionalLimitations?.trim()?.takeIf { it.isNotEmpty() },
                ageYears = profile.ageYears,
                bodyFatPercentage = profile.bodyFatPercentage,
                sessionDurationMinutes = profile.sessionDurationMinutes,
                secondaryGoal = profile.secondaryGoal?.name?.lowercase(),
                limitations = profile.structuredLimitations.map { it.stableId }.sorted()
            ),
            routine = AiWorkoutPlannerRoutineContext(
                selectedDayId = routineContext.selectedDayId,
                days = routineContext.routineDays
            ),
            recentWorkouts = routineContext.recentWorkouts,
            muscleCoverage = coverage,
            userNote = requestNote.trim().take(500).takeIf { it.isNotEmpty() },
            currentContext = buildConfirmedPlanningContext(state),
            currentDateContext = currentAiDateContext(nowMs)
        )
    }

    fun openFitnessProfileFromChat() {
        _uiState.update {
            it.navigateTo(AppScreen.FITNESS_PROFILE).copy(
                message = null,
                error = null
            )
        }
    }

    fun openFoodWater() {
        // Runs before navigation so the screen opens on today's meals.
        syncTodayMealsFromWeeklyPlan()
        _uiState.update {
            it.navigateTo(AppScreen.FOOD_WATER).copy(
                message = null,
                error = null,
                aiNutritionEstimate = AiNutritionEstimateState.Idle,
                labReportExtraction = LabReportExtractionState.Idle,
                aiFoodWaterAdvice = AiFoodWaterAdviceState.Idle
            )
        }
    }

    private fun syncTodayMealsFromWeeklyPlan() {
        val state = _uiState.value
        val plan = state.weeklyFoodPlan ?: return
        val todayMeals = plan.day(currentFoodPlanDayId())?.meals.orEmpty()
        val weeklyMeals = plan.days.map { it.meals }
        // Meals that don't match any day of the weekly plan were edited by hand and are kept.
        val hasDistinctSavedMeals = state.foodWaterLog.plannedMeals.isNotEmpty() &&
            state.foodWaterLog.plannedMeals !in weeklyMeals
        val syncedLog = state.foodWaterLog.copy(
            plannedMeals = if (hasDistinctSavedMeals) state.foodWaterLog.plannedMeals else todayMeals,
            supplementRecommendations = plan.supplements
        )
        // Saves only when something changed. State is updated only after a successful save, and a
        // failed save leaves the log as it was.
        if (syncedLog != state.foodWaterLog) {
            runCatching { foodWaterStore.save(syncedLog) }
                .onSuccess { _uiState.update { current -> current.copy(foodWaterLog = syncedLog) } }
        }
    }

    fun openFoodPlanner() {
        // Without positive credit the shop opens instead of the planner.
        if (!_uiState.value.accountAuth.hasPositiveCredit) {
            openShop()
            return
        }
        _uiState.update {
            it.navigateTo(AppScreen.FOOD_PLANNER).copy(
                message = null,
                error = null,
                foodPlanner = it.foodPlanner.copy(
                    error = null,
                    isSaving = false,
                    isSaved = false,
                    messages = listOf(foodPlannerWelcomeMessage())
                )
            )
        }
    }

    fun closeFoodPlanner() {
        _uiState.update {
            it.popNavigationState().copy(
                foodPlanner = it.foodPlanner.copy(
                    isLoading = false,
                    error = null
                )
            )
        }
    }

    fun closeFoodWater() {
        _uiState.update {
            it.popNavigationState().copy(
                foodWaterDraft = null,
                aiNutritionEstimate = AiNutritionEstimateState.Idle,
                labReportExtraction = LabReportExtractionState.Idle,
                aiFoodWaterAdvice = AiFoodWaterAdviceState.Idle
            )
        }
    }
}
