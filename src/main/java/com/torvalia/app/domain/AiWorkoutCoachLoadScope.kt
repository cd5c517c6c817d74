/*
 * Maps each load scope to and from its lowercase string form.
 */
package com.torvalia.app.domain

enum class AiWorkoutCoachLoadScope(val wireValue: String) {
    PER_HAND("per_hand"),
    TOTAL("total"),
    NOT_APPLICABLE("not_applicable");

    companion object {
        /**
         * Matches wireValue exactly and case-sensitively, so any other string throws
         * IllegalArgumentException.
         */
        fun fromWire(value: String): AiWorkoutCoachLoadScope =
            entries.firstOrNull { it.wireValue == value } ?: throw IllegalArgumentException("load_scope")
    }
}
