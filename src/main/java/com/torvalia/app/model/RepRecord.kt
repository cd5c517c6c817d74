/*
 * Records one timed repetition, validating timing, cadence and optional weight on construction.
 */
package com.torvalia.app.model

data class RepRecord(
    val repNumber: Int,
    val startedAtEpochMs: Long,
    val completedAtEpochMs: Long,
    val durationMs: Long,
    val cadenceRepsPerMinute: Double,
    val weightKg: Double? = null,
    val quality: RepQuality? = null
) {
    init {
        require(repNumber >= 1)
        require(startedAtEpochMs > 0)
        require(completedAtEpochMs >= startedAtEpochMs)
        // Duration is checked independently of the timestamps, so it need not equal their
        // difference.
        require(durationMs in 1..120_000)
        require(cadenceRepsPerMinute in 0.5..120.0)
        weightKg?.let { require(it in 0.0..1_000.0) }
    }
}
