/*
 * Holds one weight reading in kilograms, timed in epoch milliseconds, with an optional source.
 */
package com.torvalia.app.data

data class HealthConnectWeightPoint(
    val measuredAtEpochMs: Long,
    val weightKg: Double,
    val source: HealthConnectRecordSource? = null
)
