/*
 * Holds one heart rate sample in beats per minute, timestamped in epoch milliseconds.
 */
package com.torvalia.app.data

data class HealthConnectHeartRatePoint(
    val measuredAtEpochMs: Long,
    val beatsPerMinute: Long,
    val source: HealthConnectRecordSource? = null,
)
