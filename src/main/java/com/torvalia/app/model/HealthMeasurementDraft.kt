/*
 * Holds one health reading as entered, before it is saved. Each numeric field is kept as raw text
 * and defaults to an empty string.
 */
package com.torvalia.app.model

data class HealthMeasurementDraft(
    val sourceText: String,
    val systolicMmhg: String = "",
    val diastolicMmhg: String = "",
    val pulseBpm: String = "",
    val glucoseValue: String = "",
    val glucoseUnit: HealthGlucoseUnit = HealthGlucoseUnit.MG_DL,
    val glucoseContext: HealthGlucoseContext = HealthGlucoseContext.UNKNOWN,
    val weightKg: String = "",
    val measuredAtEpochMs: Long,
    val source: HealthMeasurementSource = HealthMeasurementSource.TEXT,
)
