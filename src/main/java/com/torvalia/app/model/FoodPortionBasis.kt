/*
 * Records how a food portion's size was obtained, with each basis carrying a lowercase stable
 * string.
 */
package com.torvalia.app.model

enum class FoodPortionBasis(val stableId: String) {
    EXPLICIT_MASS("explicit_mass"),
    EXPLICIT_COUNT("explicit_count"),
    EXPLICIT_HOUSEHOLD_UNIT("explicit_household_unit"),
    CATALOG_TYPICAL_SERVING("catalog_typical_serving"),
    AI_ESTIMATE("ai_estimate"),
    MANUAL_ENTRY("manual_entry"),
    UNKNOWN("unknown");

    companion object {
        fun fromStableId(value: String?): FoodPortionBasis {
            val normalized = value?.trim()?.lowercase()
            // Input is trimmed and lowercased first, so " Explicit_Mass " maps to EXPLICIT_MASS,
            // while null or unmatched input falls back to UNKNOWN.
            return entries.firstOrNull { it.stableId == normalized } ?: UNKNOWN
        }
    }
}
