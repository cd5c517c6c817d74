/*
 * Lists the meal slots, each with a stable id and a display label.
 */
package com.torvalia.app.model

import java.util.Locale

enum class MealTimeSlot(val stableId: String, val label: String) {
    BREAKFAST("breakfast", "صبحانه"),
    LUNCH("lunch", "ناهار"),
    DINNER("dinner", "شام"),
    SNACK("snack", "میان‌وعده");

    companion object {
        /**
         * Trims and lowercases the input, so " Lunch " maps to LUNCH, while null or an unknown id
         * returns null.
         */
        fun fromStableId(value: String?): MealTimeSlot? =
            entries.firstOrNull { it.stableId == value?.trim()?.lowercase(Locale.ROOT) }
    }
}
