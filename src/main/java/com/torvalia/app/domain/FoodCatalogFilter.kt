/*
 * Splits a food catalog into foods that fit a request and a map from each rejected food's ID to
 * every reason it failed. filter first checks that IDs are unique, then either blocks the whole
 * catalog when the medical context demands professional review, or runs exclusionReasons on each
 * food. exclusionReasons applies every check without stopping at the first failure, and
 * budgetAllows ranks budget tiers for it.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.FoodBudgetTier
import com.torvalia.app.model.FoodDiet
import com.torvalia.app.model.FoodFilterExclusionReason
import com.torvalia.app.model.FoodFilterRequest
import com.torvalia.app.model.FoodFilterResult
import com.torvalia.app.model.FoodMedicalSafetyContext
import com.torvalia.app.model.FoodPreference
import com.torvalia.app.model.LocalFood

object FoodCatalogFilter {
    fun filter(
        foods: List<LocalFood>,
        request: FoodFilterRequest,
    ): FoodFilterResult {
        // Duplicate IDs would overwrite each other in the exclusion map, so they throw
        // IllegalArgumentException instead.
        require(foods.map { it.id }.distinct().size == foods.size) { "Food catalog IDs must be unique" }
        // Review takes priority over all per-food checks, so each food then carries only
        // PROFESSIONAL_REVIEW_REQUIRED.
        if (request.medicalSafety.requiresProfessionalReview) {
            return FoodFilterResult(
                eligibleFoods = emptyList(),
                excludedReasons = foods.associate { it.id to setOf(FoodFilterExclusionReason.PROFESSIONAL_REVIEW_REQUIRED) },
                blockedByProfessionalReview = true,
            )
        }
        val eligible = mutableListOf<LocalFood>()
        // A linked map keeps exclusions in catalog order.
        val exclusions = linkedMapOf<String, Set<FoodFilterExclusionReason>>()
        foods.forEach { food ->
            val reasons = exclusionReasons(food, request)
            if (reasons.isEmpty()) eligible += food else exclusions[food.id] = reasons
        }
        return FoodFilterResult(
            eligibleFoods = eligible,
            excludedReasons = exclusions,
            blockedByProfessionalReview = false,
        )
    }

    private fun exclusionReasons(
        food: LocalFood,
        request: FoodFilterRequest,
    ): Set<FoodFilterExclusionReason> {
        val preference: FoodPreference = request.preference
        val safety: FoodMedicalSafetyContext = request.medicalSafety
        val reasons = mutableSetOf<FoodFilterExclusionReason>()
        // A food with no allergen IDs can never trigger ALLERGY.
        if (food.allergenIds.any { it in preference.excludedAllergenIds }) reasons += FoodFilterExclusionReason.ALLERGY
        if (food.id in preference.excludedFoodIds) reasons += FoodFilterExclusionReason.DISLIKED_FOOD
        // A halal mismatch is reported as RELIGIOUS_RESTRICTION and any other diet mismatch as
        // DIETARY_STYLE.
        if (preference.diet !in food.compatibleDiets) {
            reasons += if (preference.diet == FoodDiet.HALAL) {
                FoodFilterExclusionReason.RELIGIOUS_RESTRICTION
            } else {
                FoodFilterExclusionReason.DIETARY_STYLE
            }
        }
        // Required tags are checked against the same compatibleDiets set, and the set collapses a
        // repeat of the halal reason.
        if (preference.requiredDietTags.any { it !in food.compatibleDiets }) {
            reasons += FoodFilterExclusionReason.RELIGIOUS_RESTRICTION
        }
        if (!budgetAllows(preference.budgetTier, food.budgetTier)) reasons += FoodFilterExclusionReason.BUDGET
        // A null limit means no limit, and a preparation time equal to the limit still passes.
        if (preference.maxPreparationMinutes != null && food.preparationMinutes > preference.maxPreparationMinutes) {
            reasons += FoodFilterExclusionReason.PREPARATION_TIME
        }
        // Null means availability is not checked, while an empty set excludes every food.
        if (request.availableFoodIds != null && food.id !in request.availableFoodIds) {
            reasons += FoodFilterExclusionReason.UNAVAILABLE_INGREDIENT
        }
        if (request.mealSlot != null && request.mealSlot !in food.mealSlots) {
            reasons += FoodFilterExclusionReason.MEAL_INCOMPATIBLE
        }
        // Either a directly blocked ID or any shared safety flag is enough.
        if (food.id in safety.blockedFoodIds || food.medicalSafetyFlags.any { it in safety.blockedSafetyFlags }) {
            reasons += FoodFilterExclusionReason.MEDICAL_SAFETY
        }
        return reasons
    }

    /**
     * Treats the requested tier as a ceiling, so a STANDARD request accepts BUDGET or STANDARD
     * food but rejects PREMIUM food, which then gets the BUDGET reason.
     */
    private fun budgetAllows(
        requested: FoodBudgetTier,
        food: FoodBudgetTier,
    ): Boolean = when (requested) {
        FoodBudgetTier.FLEXIBLE,
        FoodBudgetTier.PREMIUM,
        -> true
        FoodBudgetTier.BUDGET -> food == FoodBudgetTier.BUDGET
        FoodBudgetTier.STANDARD -> food == FoodBudgetTier.BUDGET || food == FoodBudgetTier.STANDARD
    }
}
