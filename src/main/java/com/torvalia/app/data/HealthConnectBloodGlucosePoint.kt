/*
 * One blood glucose reading in mg/dL with an epoch-millisecond timestamp and an optional source.
 */
package com.torvalia.app.data

data class HealthConnectBloodGlucosePoint(
    val measuredAtEpochMs: Long,
    val glucoseMgDl: Double,
    val relationToMeal: Int,
    val source: HealthConnectRecordSource? = null,
)
