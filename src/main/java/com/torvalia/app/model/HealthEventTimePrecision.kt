/*
 * Lists time precisions, each with a lowercase stable id used for lookup.
 */
package com.torvalia.app.model

/** How exact an event time is. */
enum class HealthEventTimePrecision(val stableId: String) {
    INSTANT("instant"),
    MINUTE("minute"),
    DAY("day"),
    INTERVAL("interval");

    companion object {
        fun fromStableId(value: String?): HealthEventTimePrecision? {
            // Trimming and lowercasing lets " Day " match DAY, while null or unknown text returns
            // null.
            val needle = value?.trim()?.lowercase()
            return entries.firstOrNull { it.stableId == needle }
        }
    }
}
