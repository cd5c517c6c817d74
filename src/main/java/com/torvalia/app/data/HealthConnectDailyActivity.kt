/*
 * Totals one calendar day's activity; each metric defaults to null, so absent data stays distinct
 * from a zero count.
 */
package com.torvalia.app.data

import java.time.LocalDate

data class HealthConnectDailyActivity(
    val date: LocalDate,
    val steps: Long? = null,
    val distanceMeters: Double? = null,
    val activeCaloriesKcal: Double? = null,
    val exerciseMinutes: Long? = null,
    val sleepMinutes: Long? = null,
)
