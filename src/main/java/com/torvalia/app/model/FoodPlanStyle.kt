/*
 * Defines the food plan styles, each pairing a stable lowercase id, which
 * FoodPlanGenerationMetadata checks, with a display title.
 */
package com.torvalia.app.model

enum class FoodPlanStyle(val stableId: String, val title: String) {
    BALANCED("balanced", "متعادل"),
    STRENGTH_SUPPORT("strength_support", "پشتیبان تمرین قدرتی"),
    BUDGET("budget", "اقتصادی"),
    VEGETARIAN("vegetarian", "گیاهی"),
    QUICK_PREP("quick_prep", "آماده‌سازی سریع");

    companion object {
        fun fromStableId(value: String?): FoodPlanStyle? {
            // Trimming and lowercasing lets " Budget " match BUDGET; null or unknown input returns
            // null.
            val normalized = value?.trim()?.lowercase()
            return entries.firstOrNull { it.stableId == normalized }
        }
    }
}
