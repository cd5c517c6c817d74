/*
 * Budget levels, each matched to a lowercase text id.
 */
package com.torvalia.app.model

enum class FoodBudgetTier(val stableId: String) {
    FLEXIBLE("flexible"),
    BUDGET("budget"),
    STANDARD("standard"),
    PREMIUM("premium");

    companion object {
        fun fromStableId(value: String?): FoodBudgetTier? {
            // Trimming and lowercasing let " Budget " resolve to BUDGET, while null or unknown
            // input gives null.
            val normalized = value?.trim()?.lowercase()
            return entries.firstOrNull { it.stableId == normalized }
        }
    }
}
