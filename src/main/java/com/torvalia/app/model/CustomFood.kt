/*
 * A user-defined food with serving details, nutrient amounts, recipe text and tags, checked in
 * full when it is built. The init block uses require, so a value out of bounds throws
 * IllegalArgumentException and no instance is created. toInput copies the name, serving and
 * nutrient fields into a FoodLogEntryInput, leaving out id, ingredients, recipe steps, allergens,
 * tags and creation time.
 */
package com.torvalia.app.model

import java.util.UUID

/**
 * The id and createdAtEpochMs defaults are worked out anew for each construction, so every new
 * food gets its own random UUID string and the current time, while copy() keeps the existing
 * values unless overridden.
 */
data class CustomFood(
    val id: String = UUID.randomUUID().toString(),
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
    val ingredients: String = "",
    val recipeSteps: String = "",
    val allergens: String = "",
    val tags: List<String> = emptyList(),
    val createdAtEpochMs: Long = System.currentTimeMillis(),
) {
    init {
        require(id.isNotBlank())
        require(name.isNotBlank() && name.length <= 100)
        require(serving.isNotBlank() && serving.length <= 120)
        // Both ends are inclusive: 0 and 10000 pass, while -1 or 10001 throw.
        require(caloriesKcal in 0..10000)
        requireMacro(proteinGrams)
        requireMacro(carbohydratesGrams)
        requireMacro(fatGrams)
        // Creatine is capped at 50 grams inclusive, and negative or non-finite values are
        // rejected.
        require(creatineGrams.isFinite() && creatineGrams in 0.0..50.0)
        requireNutrient(fiberGrams, 1_000.0)
        requireNutrient(sugarGrams, 1_000.0)
        requireNutrient(saturatedFatGrams, 1_000.0)
        requireNutrient(cholesterolMilligrams, 10_000.0)
        requireNutrient(sodiumMilligrams, 100_000.0)
        requireNutrient(potassiumMilligrams, 100_000.0)
        requireNutrient(calciumMilligrams, 100_000.0)
        requireNutrient(ironMilligrams, 1_000.0)
        requireNutrient(vitaminAMicrograms, 100_000.0)
        requireNutrient(vitaminCMilligrams, 10_000.0)
        requireNutrient(vitaminDMicrograms, 10_000.0)
        requireNutrient(vitaminB12Micrograms, 10_000.0)
        // Lengths count UTF-16 chars, as String.length does.
        require(ingredients.length <= 2_000)
        require(recipeSteps.length <= 2_000)
        require(allergens.length <= 300)
        // An empty list passes, and repeated tags are not rejected.
        require(tags.size <= 8)
        tags.forEach { require(it.isNotBlank() && it.length <= 30) }
        // Zero or a negative timestamp fails, so a creation time must be set.
        require(createdAtEpochMs > 0L)
    }

    fun toInput(): FoodLogEntryInput = FoodLogEntryInput(
        name = name,
        serving = serving,
        caloriesKcal = caloriesKcal,
        proteinGrams = proteinGrams,
        carbohydratesGrams = carbohydratesGrams,
        fatGrams = fatGrams,
        creatineGrams = creatineGrams,
        fiberGrams = fiberGrams,
        sugarGrams = sugarGrams,
        saturatedFatGrams = saturatedFatGrams,
        cholesterolMilligrams = cholesterolMilligrams,
        sodiumMilligrams = sodiumMilligrams,
        potassiumMilligrams = potassiumMilligrams,
        calciumMilligrams = calciumMilligrams,
        ironMilligrams = ironMilligrams,
        vitaminAMicrograms = vitaminAMicrograms,
        vitaminCMilligrams = vitaminCMilligrams,
        vitaminDMicrograms = vitaminDMicrograms,
        vitaminB12Micrograms = vitaminB12Micrograms,
    )
}
