/*
 * Describes one meal planned for a time slot, with an optional catalog link, a 0–100 fit score
 * with up to five reasons, and a portion weight and nutrition values. The init block throws
 * IllegalArgumentException on any out-of-range field, and copies made with copy are checked too.
 */
package com.torvalia.app.model

import java.util.UUID
import kotlin.text.Regex

data class PlannedMeal(
    val id: String = UUID.randomUUID().toString(),
    val slot: MealTimeSlot,
    val name: String,
    val portion: String,
    val catalogFoodId: String? = null,
    val fitScore: Int? = null,
    val fitScoreReasons: List<String> = emptyList(),
    val portionGrams: Double? = null,
    val caloriesKcal: Int? = null,
    val proteinGrams: Double? = null,
    val carbohydratesGrams: Double? = null,
    val fatGrams: Double? = null,
    val notes: String = ""
) {
    init {
        require(id.isNotBlank())
        require(name.isNotBlank() && name.length <= 120)
        require(portion.isNotBlank() && portion.length <= 120)
        // Ids run 3 to 64 characters: a lowercase letter, then lowercase letters, digits or
        // underscores, so "oat_bran" passes and "Oat" fails.
        catalogFoodId?.let { require(it.matches(Regex("[a-z][a-z0-9_]{2,63}"))) }
        fitScore?.let { require(it in 0..100) }
        require(fitScoreReasons.size <= 5)
        fitScoreReasons.forEach { reason -> require(reason.isNotBlank() && reason.length <= 160) }
        portionGrams?.let { require(it.isFinite() && it in 1.0..10_000.0) }
        caloriesKcal?.let { require(it in 0..10_000) }
        proteinGrams.requireMacroOrNull()
        carbohydratesGrams.requireMacroOrNull()
        fatGrams.requireMacroOrNull()
        require(notes.length <= 1000)
    }
}
