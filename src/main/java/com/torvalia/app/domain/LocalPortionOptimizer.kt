/*
 * Chooses local meal templates and portion sizes to hit per-meal and daily nutrition targets.
 * generateDailyPlan walks every meal slot: it filters the catalog for that slot, lets
 * selectTemplate pick a template whose foods are all eligible, and hands it to optimizeMeal.
 * optimizeMeal bounds each ingredient, tunes grams by coordinate descent against objective, then
 * rounds the portions and sums their nutrients through nutrientsFor. Finally validateDay compares
 * the summed day with the daily target. The object holds no mutable state, so calls need no
 * particular order.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.DailyFoodPlanValidation
import com.torvalia.app.model.DailyMealTargetAllocation
import com.torvalia.app.model.DailyNutritionTarget
import com.torvalia.app.model.FoodFilterRequest
import com.torvalia.app.model.FoodNutrientTotals
import com.torvalia.app.model.LocalFood
import com.torvalia.app.model.LocalFoodPlanResult
import com.torvalia.app.model.MealNutritionTarget
import com.torvalia.app.model.MealTemplate
import com.torvalia.app.model.MealTimeSlot
import com.torvalia.app.model.PortionedFood
import com.torvalia.app.model.PortionedMeal
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object LocalPortionOptimizer {
    /**
     * Upper limit on full coordinate-descent sweeps in optimizeMeal; a sweep that changes no
     * portion ends the loop sooner.
     */
    private const val MAX_OPTIMIZATION_PASSES = 8
    /**
     * Floors and ratios for the day-level check in validateDay; the allowed gap is the larger of
     * floor and ratio times target, e.g. 2000 kcal allows max(100, 200) = 200 kcal.
     */
    private const val MIN_CALORIE_TOLERANCE = 100.0
    private const val MIN_MACRO_TOLERANCE = 5.0
    private const val CALORIE_TOLERANCE_RATIO = 0.10
    private const val MACRO_TOLERANCE_RATIO = 0.10

    /**
     * An ingredient with its gram bounds resolved, either from the template or from defaults;
     * normalServingGrams is already clamped into those bounds.
     */
    private data class BoundedIngredient(
        val food: LocalFood,
        val minimumGrams: Double,
        val maximumGrams: Double,
        val normalServingGrams: Double
    )

    /**
     * Grams of a food needed to supply a nutrient amount, clamped to the given bounds; e.g. 30 g
     * protein at 20 g per 100 g gives 30 / 20 * 100 = 150 g.
     */
    fun portionGramsForTarget(
        targetNutrient: Double,
        nutrientPer100g: Double,
        minimumGrams: Double = 1.0,
        maximumGrams: Double = 5_000.0
    ): Double {
        /**
         * Non-finite, negative or out-of-range inputs throw IllegalArgumentException here instead
         * of producing a nonsense portion.
         */
        require(targetNutrient.isFinite() && targetNutrient >= 0.0)
        require(nutrientPer100g.isFinite() && nutrientPer100g >= 0.0)
        require(minimumGrams.isFinite() && maximumGrams.isFinite())
        require(minimumGrams in 1.0..5_000.0)
        require(minimumGrams <= maximumGrams && maximumGrams <= 5_000.0)

        /**
         * A food with none of the nutrient can never reach a positive target, so the result goes
         * to the maximum; a zero target needs only the minimum.
         */
        val exactGrams = if (nutrientPer100g == 0.0) {
            if (targetNutrient == 0.0) minimumGrams else maximumGrams
        } else {
            targetNutrient / nutrientPer100g * 100.0
        }
        return exactGrams.coerceIn(minimumGrams, maximumGrams)
    }

    fun optimizeMeal(
        target: MealNutritionTarget,
        template: MealTemplate,
        eligibleFoods: List<LocalFood>
    ): PortionedMeal {
        // The template must belong to the same slot as the target, and every ingredient must be
        // among the filtered foods, or the call throws.
        require(template.slot == target.slot)
        val eligibleById = eligibleFoods.associateBy { it.id }
        require(template.ingredients.all { it.foodId in eligibleById }) {
            "Template contains food outside the filtered candidate set"
        }

        val ingredients = template.ingredients.map { ingredient ->
            val food = requireNotNull(eligibleById[ingredient.foodId])
            // Defaults when the template gives no bounds: a normal of 200 g yields a minimum of
            // max(1, 50) = 50 g and a maximum of min(5000, max(50, 500)) = 500 g.
            val normal = ingredient.normalServingGrams ?: food.typicalPortionGrams
            val minimum = ingredient.minimumGrams ?: max(1.0, normal * 0.25)
            val maximum = ingredient.maximumGrams ?: min(5_000.0, max(minimum, normal * 2.5))
            BoundedIngredient(
                food = food,
                minimumGrams = minimum,
                maximumGrams = maximum,
                normalServingGrams = normal.coerceIn(minimum, maximum)
            )
        }

        // The search starts from normal servings, so a template that already fits scores well from
        // the first pass.
        val grams = ingredients.map { it.normalServingGrams }.toMutableList()
        var currentScore = objective(target, ingredients, grams)

        // Coordinate descent: tune one ingredient at a time until a pass changes nothing.
        for (pass in 0 until MAX_OPTIMIZATION_PASSES) {
            var improved = false
            // Each ingredient is tuned while the others stay fixed at their latest values, so
            // changes made earlier in the same pass feed into later trials.
            ingredients.indices.forEach { index ->
                val ingredient = ingredients[index]
                var bestValue = grams[index]
                var bestScore = currentScore
                // The current value is always among the candidates, so bestScore can never end a
                // step worse than currentScore.
                candidateValues(ingredient, grams[index]).forEach { candidate ->
                    val trial = grams.toMutableList().also { it[index] = candidate }
                    val score = objective(target, ingredients, trial)
                    // On a tie, the smaller portion wins.
                    if (
                        score < bestScore - 0.0000001 ||
                        (abs(score - bestScore) <= 0.0000001 &&
                            candidate < bestValue)
                    ) {
                        bestScore = score
                        bestValue = candidate
                    }
                }
                // Only a changed gram value counts as progress; a lower score from the same value
                // does not.
                if (bestValue != grams[index]) {
                    improved = true
                }
                grams[index] = bestValue
                currentScore = bestScore
            }
            if (!improved) break
        }

        val portions = ingredients.indices.map { index ->
            val ingredient = ingredients[index]
            // Rounding to whole grams follows the search, so the final portions can miss the
            // optimum slightly; the clamp keeps the result inside bounds that are not whole
            // numbers.
            val roundedGrams = grams[index]
                .roundToInt()
                .toDouble()
                .coerceIn(ingredient.minimumGrams, ingredient.maximumGrams)
            PortionedFood(
                foodId = ingredient.food.id,
                foodName = ingredient.food.name,
                foodNameFa = ingredient.food.nameFa,
                portionGrams = roundedGrams,
                nutrients = nutrientsFor(ingredient.food, roundedGrams)
            )
        }
        // Totals come from the rounded portions, not from the optimized values.
        val totals = portions.fold(FoodNutrientTotals()) { acc, item -> acc + item.nutrients }
        return PortionedMeal(
            slot = target.slot,
            templateId = template.id,
            templateTitle = template.title,
            target = target,
            foods = portions,
            totals = totals
        )
    }

    fun generateDailyPlan(
        allocation: DailyMealTargetAllocation,
        catalog: List<LocalFood>,
        request: FoodFilterRequest = FoodFilterRequest(),
        templates: List<MealTemplate> = DefaultMealTemplates.all
    ): LocalFoodPlanResult {
        // Template ids must be unique, or the call throws.
        require(templates.map { it.id }.distinct().size == templates.size)

        val meals = linkedMapOf<MealTimeSlot, PortionedMeal>()
        val missingSlots = linkedMapOf<MealTimeSlot, String>()
        var blockedByReview = false

        // Slots are visited in enum declaration order. getValue throws if the allocation has no
        // target for a slot.
        MealTimeSlot.entries.forEach { slot ->
            val target = allocation.meals.getValue(slot)
            val filter = FoodCatalogFilter.filter(
                foods = catalog,
                request = request.copy(mealSlot = slot)
            )
            // Once any slot is blocked for review, the day-level flag stays set. The blocked slot
            // is recorded as an error and gets no meal.
            blockedByReview = blockedByReview || filter.blockedByProfessionalReview
            if (filter.blockedByProfessionalReview) {
                missingSlots[slot] = "Professional review is required before selecting local foods."
                return@forEach
            }
            val template = selectTemplate(
                slot = slot,
                templates = templates,
                eligibleFoods = filter.eligibleFoods,
                preferredFoodIds = request.preference.preferredFoodIds
            )
            if (template == null) {
                missingSlots[slot] = "No fully compatible local meal template is available."
            } else {
                meals[slot] = optimizeMeal(target, template, filter.eligibleFoods)
            }
        }

        // Only the meals that were produced are summed. Any missing slot makes complete false, so
        // the validation then reports the day as out of tolerance.
        val totals = meals.values.fold(FoodNutrientTotals()) { acc, meal -> acc + meal.totals }
        return LocalFoodPlanResult(
            dayType = allocation.dayType,
            meals = meals,
            validation = validateDay(allocation.dailyTarget, totals, missingSlots.isEmpty()),
            errors = missingSlots,
            blockedByProfessionalReview = blockedByReview
        )
    }

    private fun selectTemplate(
        slot: MealTimeSlot,
        templates: List<MealTemplate>,
        eligibleFoods: List<LocalFood>,
        preferredFoodIds: Set<String>
    ): MealTemplate? {
        // Keeps templates for this slot whose every food is eligible. The one with the most
        // preferred ingredients wins; on a tie, the earliest in the list wins. For example, if
        // templates A and B both have two preferred foods and C has one, A is chosen.
        val availableIds = eligibleFoods.mapTo(HashSet()) { it.id }
        return templates
            .withIndex()
            .filter { (_, template) ->
                template.slot == slot && template.ingredients.all { it.foodId in availableIds }
            }
            .sortedWith(
                compareByDescending<IndexedValue<MealTemplate>> { (_, template) ->
                    template.ingredients.count { it.foodId in preferredFoodIds }
                }.thenBy { it.index }
            )
            .firstOrNull()
            ?.value
    }

    /**
     * Candidate grams are both bounds, the current value and a grid from the minimum. Bounds 50 to
     * 500 span more than 80 g, so the grid is 55, 60, …, 495 in 5 g steps; narrower spans use 1 g
     * steps.
     */
    private fun candidateValues(
        ingredient: BoundedIngredient,
        current: Double
    ): List<Double> {
        val range = ingredient.maximumGrams - ingredient.minimumGrams
        val step = if (range <= 80.0) 1.0 else 5.0
        val values = linkedSetOf(
            ingredient.minimumGrams,
            ingredient.maximumGrams,
            current
        )
        var value = ingredient.minimumGrams + step
        while (value < ingredient.maximumGrams) {
            values.add(value)
            value += step
        }
        return values.toList()
    }

    /**
     * Sum of squared relative misses, with protein and carbohydrate weighted 1.4. For example, 660
     * kcal against a 600 kcal target gives (60/600)² = 0.01. A small total deviation from normal
     * servings separates otherwise equal choices.
     */
    private fun objective(
        target: MealNutritionTarget,
        ingredients: List<BoundedIngredient>,
        grams: List<Double>
    ): Double {
        val totals = ingredients.indices.fold(FoodNutrientTotals()) { acc, index ->
            acc + nutrientsFor(ingredients[index].food, grams[index])
        }
        val calorieError = normalizedError(totals.caloriesKcal, target.caloriesKcal.toDouble(), 100.0)
        val proteinError = normalizedError(totals.proteinGrams, target.proteinGrams, 5.0)
        val carbError = normalizedError(totals.carbohydratesGrams, target.carbohydratesGrams, 5.0)
        val fatError = normalizedError(totals.fatGrams, target.fatGrams, 5.0)
        val normalDeviation = ingredients.indices.sumOf { index ->
            abs(grams[index] - ingredients[index].normalServingGrams) /
                max(ingredients[index].normalServingGrams, 1.0)
        }

        // Protein and carbohydrate misses weigh more; the deviation term only breaks near-ties.
        return calorieError * calorieError +
            proteinError * proteinError * 1.4 +
            carbError * carbError * 1.4 +
            fatError * fatError +
            0.00001 * normalDeviation
    }

    /**
     * Signed error relative to the target. The floor keeps small targets from inflating it: actual
     * 5 g against a 3 g target gives 2 / 5 = 0.4, not 2 / 3.
     */
    private fun normalizedError(actual: Double, target: Double, floor: Double): Double {
        return (actual - target) / max(abs(target), floor)
    }

    /**
     * Nutrients scale linearly with weight from the per-100 g values, so 150 g is 1.5 times each
     * value.
     */
    private fun nutrientsFor(food: LocalFood, grams: Double): FoodNutrientTotals {
        val multiplier = grams / 100.0
        return FoodNutrientTotals(
            caloriesKcal = food.caloriesKcalPer100g * multiplier,
            proteinGrams = food.proteinGramsPer100g * multiplier,
            carbohydratesGrams = food.carbohydratesGramsPer100g * multiplier,
            fatGrams = food.fatGramsPer100g * multiplier
        )
    }

    /**
     * Differences are actual minus target, so a positive value means the day overshoots. The day
     * passes only if every slot produced a meal and all four deltas are within tolerance.
     */
    private fun validateDay(
        target: DailyNutritionTarget,
        actual: FoodNutrientTotals,
        complete: Boolean
    ): DailyFoodPlanValidation {
        val calorieDelta = actual.caloriesKcal - target.caloriesKcal
        val proteinDelta = actual.proteinGrams - target.proteinGrams
        val carbDelta = actual.carbohydratesGrams - target.carbohydratesGrams
        val fatDelta = actual.fatGrams - target.fatGrams
        val isWithinTolerance = complete &&
            abs(calorieDelta) <= max(MIN_CALORIE_TOLERANCE, target.caloriesKcal * CALORIE_TOLERANCE_RATIO) &&
            abs(proteinDelta) <= max(MIN_MACRO_TOLERANCE, target.proteinGrams * MACRO_TOLERANCE_RATIO) &&
            abs(carbDelta) <= max(MIN_MACRO_TOLERANCE, target.carbohydratesGrams * MACRO_TOLERANCE_RATIO) &&
            abs(fatDelta) <= max(MIN_MACRO_TOLERANCE, target.fatGrams * MACRO_TOLERANCE_RATIO)

        return DailyFoodPlanValidation(
            target = target,
            actual = actual,
            calorieDifferenceKcal = calorieDelta,
            proteinDifferenceGrams = proteinDelta,
            carbohydratesDifferenceGrams = carbDelta,
            fatDifferenceGrams = fatDelta,
            isWithinTolerance = isWithinTolerance
        )
    }
}
