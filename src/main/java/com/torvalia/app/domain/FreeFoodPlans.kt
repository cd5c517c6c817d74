/*
 * Holds a fixed, built-in catalogue of five food plan styles and lets callers look one up by its
 * stable id. Each entry pairs a style with a user-facing description, a default food preference
 * (diet, maximum preparation minutes, budget tier) and nutrition rules: multipliers for protein,
 * fat and rest-day versus training-day carbohydrate, preferred food categories, and a minimum
 * number of protein meals. The list is built once when the object is first used and never changes.
 * `find` only reads that list.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.FoodBudgetTier
import com.torvalia.app.model.FoodDiet
import com.torvalia.app.model.FoodPlanStyle
import com.torvalia.app.model.FoodPlanStyleRules
import com.torvalia.app.model.FoodPreference

/**
 * Declared internal, so the catalogue is visible only inside this module. Its single state is the
 * immutable list below.
 */
internal object FreeFoodPlans {
    /**
     * Entries differ in a few values. Only VEGETARIAN sets a vegetarian diet. Only BUDGET uses the
     * BUDGET tier and a fat multiplier below 1. QUICK_PREP caps preparation at 15 minutes.
     * STRENGTH_SUPPORT has the highest protein multiplier (1.2) and training-day carbohydrate
     * multiplier (1.15). A training-day multiplier of 1.0 against a rest-day multiplier of .9
     * means rest days get 10% less carbohydrate than training days.
     */
    val all: List<FreeFoodPlanStyle> = listOf(
        FreeFoodPlanStyle(
            style = FoodPlanStyle.BALANCED,
            description = "ترکیبی متعادل از پروتئین، غلات، سبزیجات، میوه و لبنیات.",
            preference = FoodPreference(
                diet = FoodDiet.OMNIVORE,
                maxPreparationMinutes = 45,
                budgetTier = FoodBudgetTier.FLEXIBLE,
            ),
            rules = FoodPlanStyleRules(
                proteinMultiplier = 1.1,
                restDayCarbohydrateMultiplier = .9,
                trainingDayCarbohydrateMultiplier = 1.0,
                fatMultiplier = 1.0,
                preferredCategories = setOf("protein", "dairy", "grain", "legume", "fruit", "vegetable"),
                minimumProteinMeals = 2,
            ),
        ),
        FreeFoodPlanStyle(
            style = FoodPlanStyle.STRENGTH_SUPPORT,
            description = "پروتئین کافی‌تر و کربوهیدرات بیشتر اطراف روزهای تمرین سنگین.",
            preference = FoodPreference(
                diet = FoodDiet.OMNIVORE,
                maxPreparationMinutes = 60,
                budgetTier = FoodBudgetTier.FLEXIBLE,
            ),
            rules = FoodPlanStyleRules(
                proteinMultiplier = 1.2,
                restDayCarbohydrateMultiplier = .95,
                trainingDayCarbohydrateMultiplier = 1.15,
                fatMultiplier = 1.0,
                preferredCategories = setOf("protein", "dairy", "grain", "legume", "vegetable"),
                minimumProteinMeals = 3,
            ),
        ),
        FreeFoodPlanStyle(
            style = FoodPlanStyle.BUDGET,
            description = "مواد اقتصادی و قابل جایگزینی با تمرکز بر حبوبات، تخم‌مرغ و غلات.",
            preference = FoodPreference(
                diet = FoodDiet.OMNIVORE,
                maxPreparationMinutes = 45,
                budgetTier = FoodBudgetTier.BUDGET,
            ),
            rules = FoodPlanStyleRules(
                proteinMultiplier = 1.05,
                restDayCarbohydrateMultiplier = .9,
                trainingDayCarbohydrateMultiplier = 1.0,
                fatMultiplier = .95,
                preferredCategories = setOf("legume", "protein", "grain", "dairy", "vegetable", "fruit"),
                minimumProteinMeals = 2,
            ),
        ),
        FreeFoodPlanStyle(
            style = FoodPlanStyle.VEGETARIAN,
            description = "بدون گوشت و ماهی، با حبوبات، تخم‌مرغ، لبنیات و منابع گیاهی.",
            preference = FoodPreference(
                diet = FoodDiet.VEGETARIAN,
                maxPreparationMinutes = 45,
                budgetTier = FoodBudgetTier.FLEXIBLE,
            ),
            rules = FoodPlanStyleRules(
                proteinMultiplier = 1.1,
                restDayCarbohydrateMultiplier = .9,
                trainingDayCarbohydrateMultiplier = 1.05,
                fatMultiplier = 1.0,
                preferredCategories = setOf("legume", "dairy", "protein", "grain", "fruit", "vegetable", "fat"),
                minimumProteinMeals = 3,
            ),
        ),
        FreeFoodPlanStyle(
            style = FoodPlanStyle.QUICK_PREP,
            description = "وعده‌های ساده با مواد آماده یا کم‌زمان برای روزهای شلوغ.",
            preference = FoodPreference(
                diet = FoodDiet.OMNIVORE,
                maxPreparationMinutes = 15,
                budgetTier = FoodBudgetTier.FLEXIBLE,
            ),
            rules = FoodPlanStyleRules(
                proteinMultiplier = 1.1,
                restDayCarbohydrateMultiplier = .9,
                trainingDayCarbohydrateMultiplier = 1.0,
                fatMultiplier = 1.0,
                preferredCategories = setOf("protein", "dairy", "grain", "fruit", "vegetable", "fat"),
                minimumProteinMeals = 2,
            ),
        ),
    )

    /**
     * Only the argument is trimmed and lowercased, using Kotlin's locale-independent
     * `lowercase()`. The stored stableId is compared as is, so it matches only when that id is
     * already lowercase with no surrounding spaces. For example, input "  X  " becomes "x" before
     * the comparison. The first entry in list order wins. The result is null when nothing matches,
     * including for an empty string.
     */
    fun find(stableId: String): FreeFoodPlanStyle? =
        all.firstOrNull { it.style.stableId == stableId.trim().lowercase() }
}
