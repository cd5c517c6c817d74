/*
 * Diet styles, each matched to a lowercase text id.
 */
package com.torvalia.app.model

enum class FoodDiet(val stableId: String) {
    OMNIVORE("omnivore"),
    VEGETARIAN("vegetarian"),
    VEGAN("vegan"),
    HALAL("halal");

    companion object {
        fun fromStableId(value: String?): FoodDiet? {
            // Input is trimmed and lowercased before matching, so "VEGAN" resolves to VEGAN and
            // null or unknown text gives null.
            val normalized = value?.trim()?.lowercase()
            return entries.firstOrNull { it.stableId == normalized }
        }
    }
}
