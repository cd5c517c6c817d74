/*
 * Holds user food preferences and checks them on construction, capping each id set's size and
 * applying isSafeId to every id, so failing input throws IllegalArgumentException.
 */
package com.torvalia.app.model

/**
 * User food preferences: diet, preferred and excluded foods, excluded
 * allergens, required diet tags, preparation time limit and budget tier.
 */
data class FoodPreference(
    val diet: FoodDiet = FoodDiet.OMNIVORE,
    val preferredFoodIds: Set<String> = emptySet(),
    val excludedFoodIds: Set<String> = emptySet(),
    val excludedAllergenIds: Set<String> = emptySet(),
    val requiredDietTags: Set<FoodDiet> = emptySet(),
    val maxPreparationMinutes: Int? = null,
    val budgetTier: FoodBudgetTier = FoodBudgetTier.FLEXIBLE,
) {
    init {
        // Both the size cap and the per-id check must hold; an empty set passes.
        require(preferredFoodIds.size <= MAX_FOOD_IDS && preferredFoodIds.all(::isSafeId))
        require(excludedFoodIds.size <= MAX_FOOD_IDS && excludedFoodIds.all(::isSafeId))
        require(excludedAllergenIds.size <= MAX_ALLERGEN_IDS && excludedAllergenIds.all(::isSafeId))
        require(requiredDietTags.size <= FoodDiet.entries.size)
        // A null limit skips the check; when set, it must be 1 to 240 minutes inclusive, so 0
        // throws.
        maxPreparationMinutes?.let { require(it in 1..240) }
    }

    companion object {
        private const val MAX_FOOD_IDS = 100
        private const val MAX_ALLERGEN_IDS = 40
    }
}
