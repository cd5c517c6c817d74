/*
 * Timeline categories, each pairing a stable id used for lookup with a Persian display label.
 */
package com.torvalia.app.domain

enum class HealthTimelineCategory(
    val stableId: String,
    val label: String,
) {
    ALL("all", "همه"),
    FOOD("food", "غذا"),
    WORKOUT("workout", "تمرین"),
    BLOOD_PRESSURE("blood_pressure", "فشار خون"),
    BLOOD_GLUCOSE("blood_glucose", "قند خون"),
    WEIGHT("weight", "وزن"),
    LABS("labs", "آزمایش‌ها"),
    OTHER("other", "سایر"),
    ;

    companion object {
        /**
         * OTHER is the only entry left out of this filter list.
         */
        val visibleFilters = listOf(ALL, FOOD, WORKOUT, BLOOD_PRESSURE, BLOOD_GLUCOSE, WEIGHT, LABS)
        /**
         * Null or unknown ids fall back to ALL: "weight" gives WEIGHT, while "xyz" gives ALL.
         */
        fun fromStableId(value: String?): HealthTimelineCategory = entries.firstOrNull { it.stableId == value } ?: ALL
    }
}
