/*
 * Rates how well a single food portion or a portioned meal fits its meal target, the day's workout
 * type, the meal slot and the user's mood, on a 0–100 scale, and returns that score with up to
 * five Persian reason strings. Both public entry points build nutrient totals and a list of
 * catalog foods, then hand them to the shared private score function. That function combines five
 * sub-scores in the range 0 to 1 with fixed weights. The helper functions keep no state, so calls
 * can happen in any order.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.DailyMood
import com.torvalia.app.model.FoodNutrientTotals
import com.torvalia.app.model.LocalFood
import com.torvalia.app.model.MealFitScore
import com.torvalia.app.model.MealNutritionTarget
import com.torvalia.app.model.MealTimeSlot
import com.torvalia.app.model.PortionedMeal
import com.torvalia.app.model.WorkoutDayType
import kotlin.math.abs
import kotlin.math.roundToInt

object MealFitScorer {
    fun scoreFood(
        food: LocalFood,
        grams: Double,
        dayType: WorkoutDayType,
        slot: MealTimeSlot,
        mood: DailyMood = DailyMood.NEUTRAL,
        target: MealNutritionTarget? = null
    ): MealFitScore {
        // Portions outside 1 to 10,000 grams, and NaN or infinite values, fail here with
        // IllegalArgumentException before any scoring.
        require(grams.isFinite() && grams in 1.0..10_000.0)
        // Catalog values are per 100 g, so 150 g gives a ratio of 1.5, and 10 g of protein per 100
        // g becomes 15 g.
        val ratio = grams / 100.0
        val totals = FoodNutrientTotals(
            caloriesKcal = food.caloriesKcalPer100g * ratio,
            proteinGrams = food.proteinGramsPer100g * ratio,
            carbohydratesGrams = food.carbohydratesGramsPer100g * ratio,
            fatGrams = food.fatGramsPer100g * ratio
        )
        return score(totals, listOf(food), dayType, slot, mood, target)
    }

    fun scorePortionedMeal(
        meal: PortionedMeal,
        catalog: List<LocalFood>,
        dayType: WorkoutDayType,
        mood: DailyMood = DailyMood.NEUTRAL
    ): MealFitScore {
        // Items whose id is not in the catalog are dropped without notice. If none match, timing
        // falls to 0.25, amino to 0 and mood prep time to 60 minutes.
        val foods = meal.foods.mapNotNull { item -> catalog.firstOrNull { it.id == item.foodId } }
        return score(meal.totals, foods, dayType, meal.slot, mood, meal.target)
    }

    private fun score(
        actual: FoodNutrientTotals,
        foods: List<LocalFood>,
        dayType: WorkoutDayType,
        slot: MealTimeSlot,
        mood: DailyMood,
        target: MealNutritionTarget?
    ): MealFitScore {
        // Without a target, a fixed middle value of 0.55 is used. Otherwise this is the plain mean
        // of the four macro closeness values.
        val targetFit = if (target == null) 0.55 else listOf(
            closeness(actual.caloriesKcal, target.caloriesKcal.toDouble()),
            closeness(actual.proteinGrams, target.proteinGrams),
            closeness(actual.carbohydratesGrams, target.carbohydratesGrams),
            closeness(actual.fatGrams, target.fatGrams)
        ).average()
        val workout = workoutFit(actual, target, dayType)
        // One food not allowed in this slot is enough to drop timing to 0.25.
        val timing = if (foods.isEmpty() || foods.any { slot !in it.mealSlots }) 0.25 else 1.0
        val aminoRequired = setOf("leucine", "isoleucine", "valine", "lysine")
        // Each food scores the share of the four listed amino acids it has with a positive amount,
        // so a food with two of them scores 0.5. The foods are then averaged.
        val amino = if (foods.isEmpty()) 0.0 else foods.map { food -> aminoRequired.count { name -> (food.aminoAcidsGramsPer100g[name] ?: 0.0) > 0.0 }.toDouble() / aminoRequired.size }.average()
        // Without a target, protein is measured against 25 g, so 12.5 g gives 0.5. This is
        // averaged with the amino score.
        val nutrientBalance = (((amino + if (target == null) (actual.proteinGrams / 25.0).coerceIn(0.0, 1.0) else closeness(actual.proteinGrams, target.proteinGrams)) / 2.0)).coerceIn(0.0, 1.0)
        val moodMatch = moodFit(foods, actual, dayType, mood)
        // The weights add to 100. A targetFit of 0.55 with every other part at 0.8 gives 24.75 +
        // 44 = 68.75, which rounds to 69.
        val score = (45 * targetFit + 15 * workout + 15 * timing + 15 * nutrientBalance + 10 * moodMatch).roundToInt().coerceIn(0, 100)
        val reasons = mutableListOf<String>()
        if (targetFit >= 0.8) reasons += "مقدار پروتئین، کربوهیدرات و چربی به هدف وعده نزدیک است." else reasons += "برای نزدیک‌شدن به هدف وعده، مقدار یا ترکیب غذا را بازبینی کنید."
        if (timing >= 1.0) reasons += "با زمان این وعده سازگار است."
        if (workout >= 0.8) reasons += "با نوع روز تمرینی ${dayTypeLabel(dayType)} هماهنگ است."
        if (amino >= 0.75) reasons += "اطلاعات آمینواسیدهای اصلی در کاتالوگ موجود است." else reasons += "اطلاعات آمینواسیدی این گزینه کامل نیست؛ امتیاز فقط بر اساس داده موجود است."
        if (moodMatch >= 0.8) reasons += "برای حال امروز و زمان آماده‌سازی انتخاب مناسبی است."
        if (score >= 85) reasons += "امتیاز بالا؛ تغییر این وعده احتمالاً لازم نیست."
        // Up to six reasons can be collected, so when all six apply, take(5) drops the high-score
        // note.
        return MealFitScore(score, reasons.take(5))
    }

    /**
     * An actual of 30 against a target of 40 gives 0.75, while 90 against 40 clamps to 0. A target
     * of zero or less always counts as a full match.
     */
    private fun closeness(actual: Double, target: Double): Double = if (target <= 0.0) 1.0 else (1.0 - abs(actual - target) / target).coerceIn(0.0, 1.0)

    private fun workoutFit(actual: FoodNutrientTotals, target: MealNutritionTarget?, dayType: WorkoutDayType): Double {
        // When there is no target, defaults of 35 g carbohydrate and 20 g protein are used.
        val carb = target?.carbohydratesGrams ?: 35.0
        val protein = target?.proteinGrams ?: 20.0
        val carbFit = when (dayType) {
            // Rest days do not measure closeness. Carbs up to 1.25 times the target (43.75 g with
            // the default) score 0.65, and anything above scores 0.35.
            WorkoutDayType.REST -> if (actual.carbohydratesGrams <= carb * 1.25) 0.65 else 0.35
            WorkoutDayType.HIGH_VOLUME_TRAINING, WorkoutDayType.LOWER_BODY -> closeness(actual.carbohydratesGrams, carb)
            else -> closeness(actual.proteinGrams, protein)
        }
        val proteinFit = if (dayType == WorkoutDayType.REST || dayType == WorkoutDayType.HIGH_VOLUME_TRAINING || dayType == WorkoutDayType.LOWER_BODY) closeness(actual.proteinGrams, protein) else closeness(actual.carbohydratesGrams, carb)
        // For training types other than high volume and lower body, the two terms swap which macro
        // they measure, but the average is unchanged.
        return ((carbFit + proteinFit) / 2.0)
    }

    private fun moodFit(foods: List<LocalFood>, actual: FoodNutrientTotals, dayType: WorkoutDayType, mood: DailyMood): Double {
        // The fastest preparation time among the foods is used, or 60 minutes when the list is
        // empty.
        val prep = foods.minOfOrNull { it.preparationMinutes } ?: 60
        return when (mood) {
            // A prep time of 10 minutes with 10 g of protein gives (1.0 + 0.5) / 2 = 0.75.
            DailyMood.TIRED, DailyMood.STRESSED, DailyMood.SAD, DailyMood.ANGRY -> ((if (prep <= 15) 1.0 else 0.45) + (actual.proteinGrams / 20.0).coerceIn(0.0, 1.0)) / 2.0
            DailyMood.ENERGETIC, DailyMood.MOTIVATED -> ((if (dayType.isTrainingDay && actual.carbohydratesGrams >= 20.0) 1.0 else 0.65) + (actual.proteinGrams / 20.0).coerceIn(0.0, 1.0)) / 2.0
            DailyMood.CALM, DailyMood.NEUTRAL -> 0.8
        }
    }

    /**
     * Supplies the Persian day-type name inserted into the workout reason.
     */
    private fun dayTypeLabel(type: WorkoutDayType): String = when (type) {
        WorkoutDayType.REST -> "استراحت"
        WorkoutDayType.LIGHT_TRAINING -> "تمرین سبک"
        WorkoutDayType.NORMAL_TRAINING -> "تمرین معمولی"
        WorkoutDayType.HIGH_VOLUME_TRAINING -> "تمرین پُرحجم"
        WorkoutDayType.UPPER_BODY -> "بالاتنه"
        WorkoutDayType.LOWER_BODY -> "پایین‌تنه"
    }
}
