/*
 * Holds one health reading and rejects, at construction, values that don't fit its type; only the
 * fields that belong to that type are checked, so the others keep their defaults unvalidated.
 */
package com.torvalia.app.model

import java.util.UUID

data class HealthMeasurement(
    val id: String = UUID.randomUUID().toString(),
    val type: HealthMeasurementType,
    val measuredAtEpochMs: Long,
    val systolicMmhg: Int? = null,
    val diastolicMmhg: Int? = null,
    val pulseBpm: Int? = null,
    val bodyPosition: HealthBodyPosition = HealthBodyPosition.SITTING,
    val glucoseValue: Double? = null,
    val glucoseUnit: HealthGlucoseUnit = HealthGlucoseUnit.MG_DL,
    val glucoseContext: HealthGlucoseContext = HealthGlucoseContext.UNKNOWN,
    val weightKg: Double? = null,
    val customName: String = "",
    val customValue: Double? = null,
    val customUnit: String = "",
    val note: String = "",
    val source: HealthMeasurementSource = HealthMeasurementSource.MANUAL,
    val reviewStatus: HealthMeasurementReviewStatus = HealthMeasurementReviewStatus.CONFIRMED
) {
    init {
        // Each failed require throws IllegalArgumentException, so no instance with bad values can
        // exist, including those made by copy().
        require(id.isNotBlank())
        require(measuredAtEpochMs > 0L)
        require(note.length <= 500)
        when (type) {
            HealthMeasurementType.BLOOD_PRESSURE -> {
                // A null reading fails here too, because null is never inside the range, while
                // pulse below stays optional.
                require(systolicMmhg in 40..300)
                require(diastolicMmhg in 20..200)
                pulseBpm?.let { require(it in 20..250) }
            }

            HealthMeasurementType.BLOOD_GLUCOSE -> {
                // isFinite rejects NaN and infinity, and the upper bound of 2000 holds whatever
                // glucoseUnit is.
                require(glucoseValue != null && glucoseValue.isFinite() && glucoseValue > 0.0 && glucoseValue <= 2000.0)
            }

            HealthMeasurementType.WEIGHT -> {
                require(weightKg != null && weightKg.isFinite() && weightKg in 1.0..500.0)
            }

            HealthMeasurementType.OTHER -> {
                require(customName.isNotBlank() && customName.length <= 100)
                // Unlike glucose, zero is accepted here.
                require(customValue != null && customValue.isFinite() && customValue in 0.0..1_000_000.0)
                require(customUnit.isNotBlank() && customUnit.length <= 30)
            }
        }
    }
}
