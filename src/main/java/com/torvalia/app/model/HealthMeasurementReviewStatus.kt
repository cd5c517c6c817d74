/*
 * Maps a measurement's review state to and from the stable string id it is stored under.
 */
package com.torvalia.app.model

enum class HealthMeasurementReviewStatus(val stableId: String) {
    CONFIRMED("confirmed"),
    DRAFT("draft");

    companion object {
        /**
         * The input is trimmed and lowercased before matching, so " Draft " gives DRAFT. Null or
         * unknown input falls back to CONFIRMED.
         */
        fun fromStableId(value: String?): HealthMeasurementReviewStatus {
            return HealthMeasurementReviewStatus.entries.firstOrNull {
                it.stableId == value?.trim()?.lowercase()
            } ?: CONFIRMED
        }
    }
}
