package com.torvalia.app.model

/**
 * One local day's completion record for a single meal plan entry.
 */
data class MealCompletion(
    val planId: String,
    /** Local civil day encoded as an epoch day. */
    val completedOnEpochDay: Long,
    val completedAtEpochMs: Long,
) {
    /**
     * Epoch day zero is allowed; completion time must be strictly positive milliseconds.
     */
    init {
        require(planId.isNotBlank())
        require(completedOnEpochDay >= 0)
        require(completedAtEpochMs > 0)
    }
}
