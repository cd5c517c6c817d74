/*
 * Holds one food's per-100-gram nutrition and planning attributes as an immutable data class whose
 * init block rejects any construction that breaks its limits. Each check uses require, so a bad
 * value throws IllegalArgumentException with no message. Because copy() runs the same constructor,
 * edited copies are checked again. The limits come from private constants in the companion object.
 */
package com.torvalia.app.model

import kotlin.text.Regex

data class LocalFood(
    val id: String,
    val name: String,
    val nameFa: String,
    val category: String,
    val caloriesKcalPer100g: Double,
    val proteinGramsPer100g: Double,
    val carbohydratesGramsPer100g: Double,
    val fatGramsPer100g: Double,
    val fiberGramsPer100g: Double = 0.0,
    val sugarGramsPer100g: Double = 0.0,
    val sodiumMilligramsPer100g: Double = 0.0,
    val compatibleDiets: Set<FoodDiet> = setOf(FoodDiet.OMNIVORE),
    val allergenIds: Set<String> = emptySet(),
    val medicalSafetyFlags: Set<String> = emptySet(),
    val mealSlots: Set<MealTimeSlot> = MealTimeSlot.entries.toSet(),
    val tags: Set<String> = emptySet(),
    val typicalPortionGrams: Double = 100.0,
    val typicalPortionLabelFa: String = "",
    val alternativeFoodIds: Set<String> = emptySet(),
    val budgetTier: FoodBudgetTier = FoodBudgetTier.FLEXIBLE,
    val preparationMinutes: Int = 0,
    val aminoAcidsGramsPer100g: Map<String, Double> = emptyMap(),
    val micronutrientsPer100g: Map<String, Double> = emptyMap(),
) {
    /**
     * Checks run in order and stop at the first failure, so the exception does not say which field
     * was wrong; a caller that needs to report the field has to test the value before building.
     */
    init {
        // matches needs the whole id to fit: a lowercase letter, then 2 to 63 lowercase letters,
        // digits or underscores, so 3 to 64 characters in all; "ab" and "Rice" fail, "rice_2"
        // passes.
        require(ID_PATTERN.matches(id))
        require(name.isNotBlank() && name.length <= 120)
        require(nameFa.isNotBlank() && nameFa.length <= 120)
        require(category.isNotBlank() && category.length <= 60)
        requireNutrient(caloriesKcalPer100g, MAX_CALORIES_PER_100G)
        requireNutrient(proteinGramsPer100g, MAX_MACRO_GRAMS_PER_100G)
        requireNutrient(carbohydratesGramsPer100g, MAX_MACRO_GRAMS_PER_100G)
        requireNutrient(fatGramsPer100g, MAX_MACRO_GRAMS_PER_100G)
        requireNutrient(fiberGramsPer100g, MAX_MACRO_GRAMS_PER_100G)
        requireNutrient(sugarGramsPer100g, MAX_MACRO_GRAMS_PER_100G)
        requireNutrient(sodiumMilligramsPer100g, MAX_SODIUM_PER_100G)
        require(compatibleDiets.isNotEmpty())
        require(allergenIds.size <= MAX_TAG_COUNT)
        require(allergenIds.all(::isSafeTag))
        require(medicalSafetyFlags.size <= MAX_TAG_COUNT)
        require(medicalSafetyFlags.all(::isSafeTag))
        require(mealSlots.isNotEmpty())
        require(tags.size <= MAX_TAG_COUNT)
        require(tags.all(::isSafeTag))
        // The portion must be finite and from 1 to 2000 grams inclusive, so 0.5 or infinity
        // throws.
        require(typicalPortionGrams.isFinite() && typicalPortionGrams in 1.0..2000.0)
        require(typicalPortionLabelFa.length <= 120)
        require(alternativeFoodIds.size <= MAX_TAG_COUNT)
        require(alternativeFoodIds.all(::isSafeTag))
        // A food may not list its own id among its alternatives.
        require(id !in alternativeFoodIds)
        require(preparationMinutes in 0..240)
        require(aminoAcidsGramsPer100g.size <= MAX_NUTRIENT_COUNT)
        require(aminoAcidsGramsPer100g.all(::isSafeNutrient))
        require(micronutrientsPer100g.size <= MAX_NUTRIENT_COUNT)
        require(micronutrientsPer100g.all(::isSafeNutrient))
    }

    companion object {
        private const val MAX_CALORIES_PER_100G = 1000.0
        private const val MAX_MACRO_GRAMS_PER_100G = 100.0
        private const val MAX_SODIUM_PER_100G = 20000.0
        private const val MAX_TAG_COUNT = 20
        private const val MAX_NUTRIENT_COUNT = 40
        private val ID_PATTERN = Regex("[a-z][a-z0-9_]{2,63}")
    }
}
