/*
 * Records one water intake; init rejects blank ids, non-positive timestamps and amounts outside 50
 * to 5000 milliliters.
 */
package com.torvalia.app.model

import java.util.UUID

data class WaterLogEntry(
    val id: String = UUID.randomUUID().toString(),
    val loggedAtEpochMs: Long,
    val milliliters: Int
) {
    init {
        require(id.isNotBlank())
        require(loggedAtEpochMs > 0L)
        require(milliliters in 50..5000)
    }
}
