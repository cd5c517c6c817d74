/*
 * Review states, each with a lowercase string id, mapped back from text by fromStableId.
 */
package com.torvalia.app.model

import java.util.Locale

enum class HealthEventReviewState(val stableId: String) {
    DRAFT("draft"),
    CONFIRMED("confirmed"),
    CORRECTED("corrected"),
    DELETED("deleted");

    companion object {
        /**
         * Input is trimmed and lowercased with Locale.ROOT, so " Confirmed " gives CONFIRMED,
         * while null or unknown text gives null.
         */
        fun fromStableId(value: String?): HealthEventReviewState? =
            entries.find { it.stableId == value?.trim()?.lowercase(Locale.ROOT) }
    }
}
