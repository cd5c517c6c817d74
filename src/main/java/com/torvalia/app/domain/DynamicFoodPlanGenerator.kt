/*
 * Builds a seven-day offline food plan from a workout program, per-day nutrition targets and
 * merged diet preferences, and checks whether a saved plan still matches its inputs. generate
 * walks the days in persianWeekOrder from the Saturday of the requested week. For each day it
 * splits the target across meal slots, rotates templates by date, asks LocalPortionOptimizer for
 * portioned meals, scores them and adds their grams to a shopping list. It records the style,
 * catalog version, workout fingerprint, day types and a target snapshot in metadata, which isStale
 * later compares against current inputs.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.DailyMood
import com.torvalia.app.model.DailyNutritionTarget
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.FoodBudgetTier
import com.torvalia.app.model.FoodDiet
import com.torvalia.app.model.FoodFilterRequest
import com.torvalia.app.model.FoodPlanDay
import com.torvalia.app.model.FoodPlanGenerationMetadata
import com.torvalia.app.model.FoodPlanSource
import com.torvalia.app.model.FoodPlanStyle
import com.torvalia.app.model.FoodPreference
import com.torvalia.app.model.FoodShoppingListItem
import com.torvalia.app.model.LocalFood
import com.torvalia.app.model.MealFitScore
import com.torvalia.app.model.MealTemplate
import com.torvalia.app.model.MealTimeSlot
import com.torvalia.app.model.PlannedMeal
import com.torvalia.app.model.PortionedMeal
import com.torvalia.app.model.WeeklyFoodPlan
import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WorkoutDay

import java.time.DayOfWeek
import java.time.LocalDate

import kotlin.math.ceil
import kotlin.math.roundToInt

object DynamicFoodPlanGenerator {
    /**
     * Written into metadata, but neither isStale overload compares it, so changing it alone does
     * not mark saved plans stale.
     */
    private const val GENERATOR_VERSION = "local_dynamic_v1"
    /**
     * Default catalog version; isStale compares the stored value with the caller's, so a different
     * value marks older plans stale.
     */
    private const val BUNDLED_CATALOG_VERSION = "2026-09-21-v1"

    /**
     * Wraps the plain preference in a FoodFilterRequest and delegates. Defaults are evaluated per
     * call, so the week start is today's Saturday and the timestamp is the current time.
     */
    fun generate(
        profile: FitnessProfile,
        weeklyProgram: WeeklyProgram,
        style: FoodPlanStyle,
        targets: Map<WorkoutDay, DailyNutritionTarget>,
        preferences: FoodPreference,
        catalog: List<LocalFood>,
        weekStartDate: LocalDate = saturdayOf(LocalDate.now()),
        templates: List<MealTemplate> = DefaultMealTemplates.all,
        catalogVersion: String = BUNDLED_CATALOG_VERSION,
        generatedAtEpochMs: Long = System.currentTimeMillis(),
        moodsByDay: Map<WorkoutDay, DailyMood> = emptyMap(),
    ): WeeklyFoodPlan = generate(
        profile = profile,
        weeklyProgram = weeklyProgram,
        style = style,
        targets = targets,
        preferences = FoodFilterRequest(preferences),
        catalog = catalog,
        weekStartDate = weekStartDate,
        templates = templates,
        catalogVersion = catalogVersion,
        generatedAtEpochMs = generatedAtEpochMs,
        moodsByDay = moodsByDay,
    )

    fun generate(
        profile: FitnessProfile,
        weeklyProgram: WeeklyProgram,
        style: FoodPlanStyle,
        targets: Map<WorkoutDay, DailyNutritionTarget>,
        preferences: FoodFilterRequest,
        catalog: List<LocalFood>,
        weekStartDate: LocalDate = saturdayOf(LocalDate.now()),
        templates: List<MealTemplate> = DefaultMealTemplates.all,
        catalogVersion: String = BUNDLED_CATALOG_VERSION,
        generatedAtEpochMs: Long = System.currentTimeMillis(),
        moodsByDay: Map<WorkoutDay, DailyMood> = emptyMap(),
    ): WeeklyFoodPlan {
        // An unknown style id throws IllegalStateException before any day is built.
        val definition = FreeFoodPlans.find(style.stableId)
            ?: error("Unknown food-plan style: ${style.stableId}")
        // The copy arguments are positional: the merged preference replaces the first property and
        // the second is set to null, so reordering FoodFilterRequest's properties would change
        // what these set.
        val mergedPreferences = preferences.copy(
            mergePreferences(definition.preference, preferences.preference),
            null,
        )
        // Normalizes again so any date works as a start, for example a Wednesday moves back four
        // days to Saturday.
        val startDate = saturdayOf(weekStartDate)
        val dayTypes = WorkoutDayClassifier.typesByDay(weeklyProgram)
        val warnings = mutableListOf<String>()
        val planDays = mutableListOf<FoodPlanDay>()
        // Accumulators keyed by food id; the occurrence sets drop repeated day and slot labels.
        val shoppingAmounts = mutableMapOf<String, Double>()
        val shoppingOccurrences = mutableMapOf<String, MutableSet<String>>()
        // The index is the day's offset from startDate, so a day's position in persianWeekOrder
        // decides its date.
        WorkoutDayClassifier.persianWeekOrder.forEachIndexed { index, day ->
            val dayType = requireNotNull(dayTypes[day])
            // A missing target throws IllegalStateException, while a target whose day type
            // disagrees with the classifier throws IllegalArgumentException from require.
            val target = targets[day] ?: error("Missing nutrition target for ${day.stableId}")
            require(target.dayType == dayType) {
                "Nutrition target for ${day.stableId} does not match its workout day type"
            }
            val targetDate = startDate.plusDays(index.toLong())
            val mealTargets = MealTargetAllocator.allocate(target)
            // Rotation depends only on the date, so generating the same week again gives the same
            // template order.
            val dailyTemplates = rotateTemplatesForDate(templates, targetDate)
            val generated = LocalPortionOptimizer.generateDailyPlan(
                allocation = mealTargets,
                catalog = catalog,
                request = mergedPreferences,
                templates = dailyTemplates,
            )
            // One incomplete day aborts the whole plan, and the message lists each failing slot
            // with its error.
            check(generated.isComplete) {
                "Could not generate ${day.stableId} local food plan: ${generated.errors.entries.joinToString { "${it.key.stableId}: ${it.value}" }}"
            }
            // Being out of tolerance only adds a warning; the plan keeps the day, and at most five
            // warnings are returned.
            if (!generated.validation.isWithinTolerance) {
                warnings += "${day.title}: مقدارهای واقعی برنامه پس از محدودیت سهم‌ها به هدف روزانه نزدیک است اما کاملاً منطبق نیست."
            }
            // Meals are ordered by slot ordinal, and a day without a recorded mood is scored as
            // NEUTRAL.
            planDays += FoodPlanDay(
                dayId = day.stableId,
                label = day.title,
                meals = generated.meals.values.sortedBy { meal -> meal.slot.ordinal }
                    .map { meal ->
                        meal.toPlannedMeal(
                            day = day,
                            fitScore = MealFitScorer.scorePortionedMeal(
                                meal = meal,
                                catalog = catalog,
                                dayType = dayType,
                                mood = moodsByDay[day] ?: DailyMood.NEUTRAL,
                            ),
                        )
                    },
            )
            // Grams are summed per food across all seven days, so a food eaten daily appears once
            // with its weekly total.
            generated.meals.values.forEach { meal ->
                meal.foods.forEach { selected ->
                    shoppingAmounts[selected.foodId] = (shoppingAmounts[selected.foodId] ?: 0.0) + selected.portionGrams
                    shoppingOccurrences.getOrPut(selected.foodId) { mutableSetOf() } += "${day.title} · ${meal.slot.label}"
                }
            }
        }
        // Food ids missing from the catalog are dropped. Portions round up and are clamped, for
        // example 450 g with a 200 g typical portion gives ceil(2.25) = 3.
        val shoppingItems = shoppingAmounts.mapNotNull { (foodId, grams) ->
            catalog.firstOrNull { food -> food.id == foodId }?.let { food ->
                FoodShoppingListItem(
                    foodId = food.id,
                    foodName = food.name,
                    foodNameFa = food.nameFa,
                    category = food.category,
                    totalGrams = grams,
                        normalPortionGrams = food.typicalPortionGrams,
                        normalPortionLabelFa = food.typicalPortionLabelFa,
                    estimatedPortions = ceil(grams / food.typicalPortionGrams).toInt().coerceIn(1, 10_000),
                    usageLabels = shoppingOccurrences[foodId].orEmpty().toList(),
                )
            }
        }.sortedWith(compareBy<FoodShoppingListItem> { it.category }.thenBy { it.foodNameFa })
        // The same fingerprint fills workoutPlanFingerprint and inputFingerprint, and the same
        // snapshot fills nutritionTargetSnapshot and dailyTargets; isStale reads only
        // workoutPlanFingerprint and nutritionTargetSnapshot.
        val workoutFingerprint = FoodPlanFingerprint.forProgram(weeklyProgram)
        val expectedDayTypes = dayTypes.mapKeys { (day, _) -> day.stableId }
        // Keyed by stableId so the snapshot can be rebuilt with WorkoutDay.fromId.
        val targetSnapshot = WorkoutDayClassifier.persianWeekOrder.associate { day ->
            day.stableId to requireNotNull(targets[day])
        }
        val generationMetadata = FoodPlanGenerationMetadata(
            generatorVersion = GENERATOR_VERSION,
            generatedAtEpochMs = generatedAtEpochMs,
            style = style,
            workoutPlanFingerprint = workoutFingerprint,
            dayTypes = expectedDayTypes,
            nutritionTargetSnapshot = targetSnapshot,
            styleId = style.stableId,
            inputFingerprint = workoutFingerprint,
            catalogVersion = catalogVersion,
            dailyTargets = targetSnapshot,
        )
        // The id combines the ISO start date and the style id, so regenerating the same week and
        // style yields the same id.
        return WeeklyFoodPlan(
            id = "local_dynamic_${startDate}_${style.stableId}",
            title = "برنامه غذایی پویای ${style.title}",
            description = "برنامه آفلاین هفت‌روزه بر اساس هدف ${profile.goal.label} و برنامه تمرینی فعلی.",
            source = FoodPlanSource.LOCAL_DYNAMIC,
            days = planDays,
            shoppingList = shoppingItems,
            generationMetadata = generationMetadata,
            rationale = listOf(
                "غذاها از کاتالوگ محلی و بدون تماس شبکه انتخاب شده‌اند.",
                "مقدار هر غذا با هدف همان وعده و محدودیت سهم اصلاح شده است.",
                "ترتیب و الگوی وعده‌ها برای تاریخ هر روز به‌صورت قطعی تغییر می‌کند.",
            ),
            warnings = warnings.take(5),
            disclaimer = "این برنامه راهنمای عمومی تغذیه است، رژیم درمانی یا جایگزین توصیه متخصص تغذیه نیست.",
        )
    }

    /**
     * Reports stale when metadata is absent, when any day lacks a target, or when the style,
     * catalog version, workout fingerprint, day types or target snapshot differ from the recorded
     * values.
     */
    fun isStale(
        plan: WeeklyFoodPlan,
        weeklyProgram: WeeklyProgram,
        style: FoodPlanStyle,
        targets: Map<WorkoutDay, DailyNutritionTarget>,
        catalogVersion: String,
    ): Boolean {
        val metadata = plan.generationMetadata ?: return true
        // runCatching turns the requireNotNull failure for a missing day into null, which counts
        // as stale instead of throwing.
        val canonicalTargets = runCatching {
            WorkoutDayClassifier.persianWeekOrder.associate { day -> day.stableId to requireNotNull(targets[day]) }
        }.getOrNull() ?: return true
        val expectedDayTypes = WorkoutDayClassifier.typesByDay(weeklyProgram)
            .mapKeys { (day, _) -> day.stableId }
        // Generator version and generation time are not compared.
        return metadata.styleId != style.stableId ||
                metadata.catalogVersion != catalogVersion ||
                metadata.workoutPlanFingerprint != FoodPlanFingerprint.forProgram(weeklyProgram) ||
                metadata.dayTypes != expectedDayTypes ||
                metadata.nutritionTargetSnapshot != canonicalTargets
    }

    /**
     * Unlike the full overload, a plan without metadata counts as not stale here.
     */
    fun isStale(
        plan: WeeklyFoodPlan,
        weeklyProgram: WeeklyProgram,
    ): Boolean {
        val metadata = plan.generationMetadata ?: return false
        // Ids that fromId does not recognize are dropped, and a snapshot short of a full week
        // counts as stale.
        val targets = metadata.nutritionTargetSnapshot
            .mapNotNull { (id, target) -> WorkoutDay.fromId(id)?.let { it to target } }
            .toMap()
        if (targets.size != WorkoutDayClassifier.persianWeekOrder.size) return true
        // Style, catalog version and targets come from the metadata itself, so for metadata
        // written by generate those checks match and the result depends on the workout fingerprint
        // and day types.
        return isStale(
            plan = plan,
            weeklyProgram = weeklyProgram,
            style = metadata.style,
            targets = targets,
            catalogVersion = metadata.catalogVersion,
        )
    }

    /**
     * Gives the meal a day and slot id and truncates the portion text to 120 characters.
     * catalogFoodId is set only when the meal has exactly one food. Values are clamped, so an
     * empty food list still reports 1 g.
     */
    private fun PortionedMeal.toPlannedMeal(
        day: WorkoutDay,
        fitScore: MealFitScore,
    ): PlannedMeal = PlannedMeal(
        id = "${day.stableId}_${slot.stableId}",
        slot = slot,
        name = templateTitle,
        portion = foods.joinToString("، ") { food ->
                "${food.foodNameFa} ${food.portionGrams.roundToInt()} گرم"
            }.take(120),
        catalogFoodId = foods.singleOrNull()?.foodId,
        fitScore = fitScore.value,
        fitScoreReasons = fitScore.reasons,
        portionGrams = foods.sumOf { selected -> selected.portionGrams }.coerceIn(1.0, 10_000.0),
        caloriesKcal = totals.caloriesKcal.roundToInt().coerceIn(0, 10_000),
        proteinGrams = totals.proteinGrams.coerceIn(0.0, 1_000.0),
        carbohydratesGrams = totals.carbohydratesGrams.coerceIn(0.0, 1_000.0),
        fatGrams = totals.fatGrams.coerceIn(0.0, 1_000.0),
        notes = "تولید محلی برای ${day.title}؛ مقدارها بر اساس گرم قابل بازبینی هستند.",
    )

    /**
     * The user's diet wins unless it is OMNIVORE, and lists from both sides are combined with +.
     * Preparation time takes the smaller non-null limit, or null when neither side sets one.
     */
    private fun mergePreferences(
        stylePreference: FoodPreference,
        userPreference: FoodPreference,
    ): FoodPreference = FoodPreference(
            diet = if (userPreference.diet == FoodDiet.OMNIVORE) stylePreference.diet else userPreference.diet,
            preferredFoodIds = stylePreference.preferredFoodIds + userPreference.preferredFoodIds,
            excludedFoodIds = stylePreference.excludedFoodIds + userPreference.excludedFoodIds,
            excludedAllergenIds = stylePreference.excludedAllergenIds + userPreference.excludedAllergenIds,
            requiredDietTags = stylePreference.requiredDietTags + userPreference.requiredDietTags,
            maxPreparationMinutes = listOfNotNull(
                stylePreference.maxPreparationMinutes,
                userPreference.maxPreparationMinutes,
            ).minOrNull(),
            budgetTier = stricterBudget(stylePreference.budgetTier, userPreference.budgetTier),
        )

    /**
     * Strictness runs BUDGET, STANDARD, PREMIUM, then FLEXIBLE, so PREMIUM with STANDARD gives
     * STANDARD, and FLEXIBLE results only when neither side is one of the other three.
     */
    private fun stricterBudget(
        first: FoodBudgetTier,
        second: FoodBudgetTier,
    ): FoodBudgetTier = when {
        first == FoodBudgetTier.BUDGET || second == FoodBudgetTier.BUDGET -> FoodBudgetTier.BUDGET
        first == FoodBudgetTier.STANDARD || second == FoodBudgetTier.STANDARD -> FoodBudgetTier.STANDARD
        first == FoodBudgetTier.PREMIUM || second == FoodBudgetTier.PREMIUM -> FoodBudgetTier.PREMIUM
        else -> FoodBudgetTier.FLEXIBLE
    }

    // Rotates each slot's templates by a date-dependent offset so the order varies from day to day.
    private fun rotateTemplatesForDate(
        templates: List<MealTemplate>,
        date: LocalDate,
    ): List<MealTemplate> = MealTimeSlot.entries
        .flatMap { slot ->
            val ordered = templates.filter { it.slot == slot }
            // Slots with no templates contribute nothing, and the output stays grouped in slot
            // order.
            if (ordered.isEmpty()) emptyList() else {
                // Adding the slot ordinal gives each slot its own offset on the same date.
                // floorMod keeps it non-negative before 1970, for example epoch day 10, ordinal 1
                // and three templates give offset 2, turning A,B,C into C,A,B.
                val offset = Math.floorMod(date.toEpochDay() + slot.ordinal, ordered.size.toLong()).toInt()
                ordered.drop(offset) + ordered.take(offset)
            }
        }

    /**
     * With ISO values Saturday 6 and Sunday 7, a Sunday gives floorMod(1, 7) = 1 and moves back
     * one day, while a Saturday stays put.
     */
    private fun saturdayOf(date: LocalDate): LocalDate =
        date.minusDays(Math.floorMod(date.dayOfWeek.value - DayOfWeek.SATURDAY.value, DayOfWeek.entries.size).toLong())
}
