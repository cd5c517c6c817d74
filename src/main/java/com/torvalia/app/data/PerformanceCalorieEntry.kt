/*
 * A single logged calorie entry whose constructor rejects invalid values.
 */
package com.torvalia.app.data

data class PerformanceCalorieEntry(
    val id: String,
    val loggedAtEpochMs: Long,
    val caloriesKcal: Int,
) {
    init {
        require(id.isNotBlank()) { "calorie entry id must not be blank" }
        require(loggedAtEpochMs > 0) { "calorie entry timestamp must be positive" }
        // Both bounds are inclusive, so 0 and 10000 kcal pass; any failed check throws
        // IllegalArgumentException.
        require(caloriesKcal in 0..10_000) { "caloriesKcal is outside the supported range" }
    }
}
