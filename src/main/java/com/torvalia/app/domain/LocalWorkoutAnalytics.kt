package com.torvalia.app.domain

import com.torvalia.app.model.RepRecord

/**
 * Lightweight post-workout analytics.
 *
 * Compares the current/completed workout to the previous history item on-device.
 */
data class LocalWorkoutAnalytics(
    val repCount: Int,
    val fastestRep: RepRecord?,
    val slowestRep: RepRecord?,
    val averageTempoRepsPerMinute: Double?,
    val rangeOfMotionTrend: List<Int>,
    val averageRangeOfMotionPercent: Int?,
    val trackingInterruptionCount: Int,
    val leftRightDifferencePercent: Int?,
    val formCueCount: Int,
    val previousSession: LocalWorkoutProgressComparison?
)
