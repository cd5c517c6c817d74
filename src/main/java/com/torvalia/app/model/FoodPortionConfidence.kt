/*
 * Lists portion confidence levels; fromStableId trims and lowercases its input and returns UNKNOWN
 * for null or unmatched values.
 */
package com.torvalia.app.model

enum class FoodPortionConfidence(val stableId: String) {
    EXACT("exact"),
    ESTIMATED("estimated"),
    UNKNOWN("unknown");

    companion object {
        fun fromStableId(value: String?): FoodPortionConfidence {
            val normalized = value?.trim()?.lowercase()
            return entries.firstOrNull { it.stableId == normalized } ?: UNKNOWN
        }
    }
}
