/*
 * Models one local calendar day as a half-open epoch-millisecond range; containing() builds it by
 * truncating a timestamp to midnight in a time zone.
 */
package com.torvalia.app.domain

import java.util.Calendar
import java.util.TimeZone

data class NutritionDayWindow(
    val startEpochMs: Long,
    val endExclusiveEpochMs: Long,
    val timeZoneId: String,
) {
    /**
     * The end is exclusive, so the next midnight belongs to the following day.
     */
    operator fun contains(timestampMs: Long): Boolean =
        timestampMs >= startEpochMs && timestampMs < endExclusiveEpochMs

    companion object {
        fun containing(
            timestampMs: Long,
            timeZone: TimeZone = TimeZone.getDefault(),
        ): NutritionDayWindow {
            val start = Calendar.getInstance(timeZone).apply {
                timeInMillis = timestampMs
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            // Adding a calendar day rather than a fixed 24 hours lets the window span 23 or 25
            // hours on daylight-saving days.
            val end = (start.clone() as Calendar).apply {
                add(Calendar.DAY_OF_YEAR, 1)
            }
            return NutritionDayWindow(
                startEpochMs = start.timeInMillis,
                endExclusiveEpochMs = end.timeInMillis,
                timeZoneId = timeZone.id,
            )
        }
    }
}
