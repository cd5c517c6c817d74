/*
 * Holds one day's food and water totals and serializes them to a flat JSON object with snake_case
 * keys.
 */
package com.torvalia.app.domain

import org.json.JSONObject

data class AiFoodWaterDay(
    val dayStartEpochMs: Long,
    val foodEntryCount: Int,
    val caloriesKcal: Int,
    val proteinGrams: Double,
    val carbohydratesGrams: Double,
    val fatGrams: Double,
    val creatineGrams: Double,
    val waterMilliliters: Int,
) {
    /**
     * Each key matches one field of the data class, and the values are written unchanged, so any
     * rounding must already have been applied.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("day_start_epoch_ms", dayStartEpochMs)
        .put("food_entry_count", foodEntryCount)
        .put("calories_kcal", caloriesKcal)
        .put("protein_grams", proteinGrams)
        .put("carbohydrates_grams", carbohydratesGrams)
        .put("fat_grams", fatGrams)
        .put("creatine_grams", creatineGrams)
        .put("water_milliliters", waterMilliliters)
}
