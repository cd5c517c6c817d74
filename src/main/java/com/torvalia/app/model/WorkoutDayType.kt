/*
 * Enum of day types keyed by a stable id, treating every type except REST as a training day.
 */
package com.torvalia.app.model

enum class WorkoutDayType(
    val stableId: String,
) {
    REST("rest"),
    LIGHT_TRAINING("light_training"),
    NORMAL_TRAINING("normal_training"),
    HIGH_VOLUME_TRAINING("high_volume_training"),
    LOWER_BODY("lower_body"),
    UPPER_BODY("upper_body");

    val isTrainingDay: Boolean
        get() = this != REST

    companion object {
        /**
         * Input is trimmed and lowercased first, so " Rest " yields REST, while null or an unknown
         * id yields null.
         */
        fun fromStableId(value: String?): WorkoutDayType? =
            value
                ?.trim()
                ?.lowercase()
                ?.let { normalized -> entries.firstOrNull { it.stableId == normalized } }
    }
}
