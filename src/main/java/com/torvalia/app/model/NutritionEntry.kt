/*
 * Holds one logged nutrition entry and checks it on construction. A failed require throws
 * IllegalArgumentException, so every instance has a non-blank id, a positive timestamp and at
 * least one nutrition value.
 */
package com.torvalia.app.model

import java.util.UUID

data class NutritionEntry(
  val id: String = UUID.randomUUID().toString(),
  val loggedAtEpochMs: Long,
  val caloriesKcal: Int? = null,
  val proteinGrams: Double? = null,
  val carbohydratesGrams: Double? = null,
  val fatGrams: Double? = null,
  val note: String? = null,
  val sharing: SharePolicy = SharePolicy(),
) {
  init {
    require(id.isNotBlank())
    require(loggedAtEpochMs > 0)
    if (caloriesKcal != null) require(caloriesKcal in 0..20_000)
    requireValidMacro(proteinGrams)
    requireValidMacro(carbohydratesGrams)
    requireValidMacro(fatGrams)
    // At least one nutrition value must be present.
    require(listOf(caloriesKcal, proteinGrams, carbohydratesGrams, fatGrams).any { it != null })
    // Blank notes skip the 240-character cap.
    if (note != null && note.isNotBlank()) require(note.length <= 240)
  }
}
