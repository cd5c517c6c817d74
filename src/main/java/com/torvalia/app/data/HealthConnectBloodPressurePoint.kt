/*
 * Holds one blood pressure reading in mmHg, timestamped in epoch milliseconds, with an optional
 * source.
 */
package com.torvalia.app.data

data class HealthConnectBloodPressurePoint(
    val measuredAtEpochMs: Long,
    val systolicMmhg: Double,
    val diastolicMmhg: Double,
    val source: HealthConnectRecordSource? = null,
)
