/*
 * Holds one logged food item with its energy, macros, optional nutrients and portion details, and
 * rejects out-of-range values when it is built. Each check in the init block uses require, so a
 * bad value throws IllegalArgumentException before the object exists. The companion constants set
 * the upper bounds. Because this is a data class, copy() runs the same checks again, so edited
 * entries are validated too.
 */
package com.torvalia.app.model

import java.util.UUID

/**
 * When no id is passed, each new entry gets a fresh random UUID string, while copy() keeps the
 * existing id.
 */
data class FoodLogEntry(
    val id: String = UUID.randomUUID().toString(),
    val loggedAtEpochMs: Long,
    val name: String,
    val serving: String,
    val caloriesKcal: Int,
    val proteinGrams: Double,
    val carbohydratesGrams: Double,
    val fatGrams: Double,
    val creatineGrams: Double = 0.0,
    val fiberGrams: Double = 0.0,
    val sugarGrams: Double = 0.0,
    val saturatedFatGrams: Double = 0.0,
    val cholesterolMilligrams: Double = 0.0,
    val sodiumMilligrams: Double = 0.0,
    val potassiumMilligrams: Double = 0.0,
    val calciumMilligrams: Double = 0.0,
    val ironMilligrams: Double = 0.0,
    val vitaminAMicrograms: Double = 0.0,
    val vitaminCMilligrams: Double = 0.0,
    val vitaminDMicrograms: Double = 0.0,
    val vitaminB12Micrograms: Double = 0.0,
    val source: FoodEntrySource = FoodEntrySource.MANUAL,
    val catalogFoodId: String? = null,
    val portionGrams: Double? = null,
    val mealSlot: MealTimeSlot? = null,
    val portionConfidence: FoodPortionConfidence = FoodPortionConfidence.UNKNOWN,
    val portionBasis: FoodPortionBasis = FoodPortionBasis.UNKNOWN,
    val assumptions: List<String> = emptyList()
) {
    init {
        require(id.isNotBlank())
        // The timestamp must be strictly positive, so 0 is rejected.
        require(loggedAtEpochMs > 0L)
        require(name.isNotBlank() && name.length <= MAX_NAME_LENGTH)
        require(serving.isNotBlank() && serving.length <= MAX_SERVING_LENGTH)
        // The range is inclusive: 0 and 10000 kcal pass, and 10001 throws.
        require(caloriesKcal in 0..MAX_CALORIES_KCAL)
        requireMacro(proteinGrams)
        requireMacro(carbohydratesGrams)
        requireMacro(fatGrams)
        // Creatine must be finite and between 0 and 50 grams inclusive, so NaN and negative values
        // throw.
        require(creatineGrams.isFinite() && creatineGrams in 0.0..MAX_CREATINE_GRAMS)
        requireNutrient(fiberGrams, MAX_FIBER_GRAMS)
        requireNutrient(sugarGrams, MAX_SUGAR_GRAMS)
        requireNutrient(saturatedFatGrams, MAX_SATURATED_FAT_GRAMS)
        requireNutrient(cholesterolMilligrams, MAX_CHOLESTEROL_MILLIGRAMS)
        requireNutrient(sodiumMilligrams, MAX_SODIUM_MILLIGRAMS)
        requireNutrient(potassiumMilligrams, MAX_POTASSIUM_MILLIGRAMS)
        requireNutrient(calciumMilligrams, MAX_CALCIUM_MILLIGRAMS)
        requireNutrient(ironMilligrams, MAX_IRON_MILLIGRAMS)
        requireNutrient(vitaminAMicrograms, MAX_VITAMIN_A_MICROGRAMS)
        requireNutrient(vitaminCMilligrams, MAX_VITAMIN_C_MILLIGRAMS)
        requireNutrient(vitaminDMicrograms, MAX_VITAMIN_D_MICROGRAMS)
        requireNutrient(vitaminB12Micrograms, MAX_VITAMIN_B12_MICROGRAMS)
        // The id must start with a lowercase letter followed by 2 to 63 lowercase letters, digits
        // or underscores, 3 to 64 characters in all. For example "ab" throws and "oat_1" passes.
        require(catalogFoodId == null || catalogFoodId.matches(Regex("[a-z][a-z0-9_]{2,63}")))
        // Since && binds tighter than ||, a null portion skips the check. A set portion must lie
        // in 1 to 10000 grams, so 0.5 throws.
        require(portionGrams == null || portionGrams.isFinite() && portionGrams in 1.0..MAX_PORTION_GRAMS)
        // An empty list passes, a sixth assumption throws, and each assumption must be non-blank
        // and at most 240 characters.
        require(assumptions.size <= MAX_ASSUMPTIONS)
        assumptions.forEach { assumption ->
            require(assumption.isNotBlank() && assumption.length <= MAX_ASSUMPTION_LENGTH)
        }
    }

    /**
     * These limits are public constants, so callers can check input against the same bounds before
     * constructing an entry.
     */
    companion object {
        const val MAX_NAME_LENGTH = 100
        const val MAX_SERVING_LENGTH = 120
        const val MAX_CALORIES_KCAL = 10_000
        const val MAX_MACRO_GRAMS = 1_000.0
        const val MAX_CREATINE_GRAMS = 50.0
        const val MAX_FIBER_GRAMS = 1_000.0
        const val MAX_SUGAR_GRAMS = 1_000.0
        const val MAX_SATURATED_FAT_GRAMS = 1_000.0
        const val MAX_CHOLESTEROL_MILLIGRAMS = 10_000.0
        const val MAX_SODIUM_MILLIGRAMS = 100_000.0
        const val MAX_POTASSIUM_MILLIGRAMS = 100_000.0
        const val MAX_CALCIUM_MILLIGRAMS = 100_000.0
        const val MAX_IRON_MILLIGRAMS = 1_000.0
        const val MAX_VITAMIN_A_MICROGRAMS = 100_000.0
        const val MAX_VITAMIN_C_MILLIGRAMS = 10_000.0
        const val MAX_VITAMIN_D_MICROGRAMS = 10_000.0
        const val MAX_VITAMIN_B12_MICROGRAMS = 10_000.0
        const val MAX_ASSUMPTIONS = 5
        const val MAX_ASSUMPTION_LENGTH = 240
        const val MAX_PORTION_GRAMS = 10_000.0
    }
}
