/*
 * Records one supplement plan completion, rejecting blank ids, negative days and non-positive
 * timestamps.
 */
package com.torvalia.app.model

data class SupplementCompletion(
    val planId: String,
    val completedOnEpochDay: Long,
    val completedAtEpochMs: Long
) {
    init {
        require(planId.isNotBlank())
        require(completedOnEpochDay >= 0)
        require(completedAtEpochMs > 0)
    }
}
