/*
 * Groups the body-weight, latest-measurement and today's-nutrition results that
 * WellnessAnalytics.snapshot returns together.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.BodyMeasurementEntry

data class WellnessAnalyticsSnapshot(
    val bodyWeight: BodyWeightProgress?,
    val latestMeasurement: BodyMeasurementEntry?,
    val nutritionToday: NutritionDaySummary,
)
