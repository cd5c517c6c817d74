/*
 * Names where a measurement came from, each with a stable string id used for lookup.
 */
package com.torvalia.app.model

enum class HealthMeasurementSource(val stableId: String) {
    MANUAL("manual"),
    TEXT("text"),
    VOICE("voice");

    companion object {
        /**
         * Matching ignores surrounding spaces and case. Unlike the review status lookup, null or
         * unmatched input returns null rather than a default.
         */
        fun fromStableId(value: String?): HealthMeasurementSource? {
            val normalized = value?.trim()?.lowercase()
            return HealthMeasurementSource.entries.firstOrNull { it.stableId == normalized }
        }
    }
}
