/*
 * Lists daily moods with stable string ids, and fromStableId returns the exact match or null for
 * an unknown id.
 */
package com.torvalia.app.model

enum class DailyMood(val stableId: String) {
    ENERGETIC("energetic"),
    MOTIVATED("motivated"),
    CALM("calm"),
    NEUTRAL("neutral"),
    TIRED("tired"),
    STRESSED("stressed"),
    ANGRY("angry"),
    SAD("sad");

    companion object {
        fun fromStableId(value: String): DailyMood? =
            entries.firstOrNull { it.stableId == value }
    }
}
