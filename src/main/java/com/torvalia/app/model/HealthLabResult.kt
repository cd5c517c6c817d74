/*
 * Holds one lab result and checks its fields in the constructor, throwing IllegalArgumentException
 * if any check fails.
 */
package com.torvalia.app.model

import java.util.UUID

/**
 * A lab / biochemistry result. Reference range is free text.
 */
data class HealthLabResult(
    val id: String = UUID.randomUUID().toString(),
    val testName: String,
    val value: Double,
    val unit: String,
    val referenceRange: String = "",
    val testedAtEpochMs: Long,
    val confidencePercent: Int,
    val reviewStatus: HealthMeasurementReviewStatus = HealthMeasurementReviewStatus.CONFIRMED
) {
    init {
        require(id.isNotBlank())
        require(testName.isNotBlank() && testName.length <= 120)
        // isFinite rules out NaN and infinities before the bound of one billion in either
        // direction is checked.
        require(value.isFinite() && value in -1_000_000_000.0..1_000_000_000.0)
        require(unit.isNotBlank() && unit.length <= 30)
        // The reference range may be empty but must be at most 120 characters, and it is kept as
        // free text without parsing.
        require(referenceRange.length <= 120)
        require(testedAtEpochMs > 0L)
        require(confidencePercent in 0..100)
    }
}
