/*
 * Pairs each supplement timing with a stored id and display label, and fromStableId turns stored
 * text back into an entry.
 */
package com.torvalia.app.model

enum class SupplementTiming(
    val stableId: String,
    val label: String
) {
    AFTER_WAKING("after_waking", "بعد از بیدار شدن"),
    BEFORE_EXERCISE("before_exercise", "قبل از تمرین"),
    AFTER_EXERCISE("after_exercise", "بعد از تمرین"),
    BEFORE_SLEEP("before_sleep", "قبل از خواب"),
    ANYTIME("anytime", "سایر زمان‌ها");

    companion object {
        /**
         * Returns null rather than throwing when the input is null or matches no entry.
         */
        fun fromStableId(value: String?): SupplementTiming? {
            val normalized = value?.trim()?.lowercase()
            return entries.firstOrNull { it.stableId == normalized }
        }
    }
}
