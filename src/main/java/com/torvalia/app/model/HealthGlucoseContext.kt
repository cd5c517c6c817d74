/*
 * Lists glucose reading contexts, each pairing a lowercase stable id used for lookup with a
 * Persian display label.
 */
package com.torvalia.app.model

/** Metabolic context of a glucose reading, with a Persian label. */
enum class HealthGlucoseContext(val stableId: String, val label: String) {
    FASTING("fasting", "ناشتا"),
    BEFORE_MEAL("before_meal", "قبل غذا"),
    AFTER_MEAL("after_meal", "بعد غذا"),
    RANDOM("random", "تصادفی"),
    UNKNOWN("unknown", "نامشخص");

    companion object {
        fun fromStableId(value: String?): HealthGlucoseContext? {
            // Only stableId is compared, so passing a label returns null, as does null or blank
            // input.
            val needle = value?.trim()?.lowercase()
            return entries.firstOrNull { it.stableId == needle }
        }
    }
}
