/*
 * Pairs a completion time in epoch milliseconds with an estimated one-rep max in kilograms.
 */
package com.torvalia.app.domain

data class StrengthTrendPoint(
    val completedAtEpochMs: Long,
    val estimatedOneRepMaxKg: Double,
)
