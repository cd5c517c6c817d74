/*
 * Exercise grouping kinds, each with a Persian title and default rest seconds between exercises
 * and between rounds; NONE uses zero for both.
 */
package com.torvalia.app.model

enum class WorkoutGroupKind(
    val stableId: String,
    val title: String,
    val defaultTransitionRestSeconds: Int,
    val defaultRoundRestSeconds: Int,
) {
    NONE(
        stableId = "none",
        title = "بدون گروه",
        defaultTransitionRestSeconds = 0,
        defaultRoundRestSeconds = 0,
    ),
    SUPERSET(
        stableId = "superset",
        title = "سوپرست",
        defaultTransitionRestSeconds = 15,
        defaultRoundRestSeconds = 60,
    ),
    CIRCUIT(
        stableId = "circuit",
        title = "سیرکیت",
        defaultTransitionRestSeconds = 10,
        defaultRoundRestSeconds = 90,
    );

    companion object {
        /**
         * Unlike the other lookups, a null or unknown id falls back to NONE rather than null, and
         * matching is exact.
         */
        fun fromId(id: String?): WorkoutGroupKind = entries.firstOrNull { it.stableId == id } ?: NONE
    }
}
