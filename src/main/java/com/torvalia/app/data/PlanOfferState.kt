/*
 * Plan offer states, with a lookup that turns a stored name back into a state.
 */
package com.torvalia.app.data

enum class PlanOfferState {
    PENDING,
    REMIND_NEXT_STARTUP,
    IN_PROGRESS,
    COMPLETED,
    DISMISSED_FOREVER;

    companion object {
        /**
         * The match is exact and case-sensitive, and null or unknown values fall back to PENDING.
         */
        fun fromStored(value: String?): PlanOfferState =
            entries.firstOrNull { it.name == value } ?: PENDING
    }
}
