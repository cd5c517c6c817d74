/*
 * Computes the epoch millisecond of the next given weekday at a given hour and minute in a time
 * zone, strictly after the supplied current time. It has no Android dependencies, so it can be
 * called with any clock value and zone.
 */
package com.torvalia.app.data

import com.torvalia.app.model.WorkoutDay
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

internal object WorkoutReminderSchedule {
    fun nextOccurrence(
        day: WorkoutDay,
        hour: Int,
        minute: Int,
        nowEpochMs: Long,
        zoneId: ZoneId = ZoneId.systemDefault(),
    ): Long {
        val now = ZonedDateTime.ofInstant(Instant.ofEpochMilli(nowEpochMs), zoneId)
        val targetDay = javaDayOfWeek(day).toLong()
        // The hour is clamped to 0..23 and the minute to 0..59. The modulo gives the days ahead to
        // reach the target. For example, a Monday target (1) seen on a Wednesday (3) gives
        // (1-3+7)%7 = 5 days ahead.
        var candidate =
            now.withHour(hour.coerceIn(0, 23))
                .withMinute(minute.coerceIn(0, 59))
                .withSecond(0)
                .withNano(0)
                .plusDays(((targetDay - now.dayOfWeek.value.toLong() + 7L) % 7L))
        // When the target is today and the time is now or already past, the alarm moves to the
        // same weekday next week.
        if (!candidate.isAfter(now)) candidate = candidate.plusWeeks(1L)
        return candidate.toInstant().toEpochMilli()
    }

    /**
     * Maps each day to its ISO number, 1 for Monday through 7 for Sunday, matching DayOfWeek.value
     * used above.
     */
    private fun javaDayOfWeek(day: WorkoutDay): Int =
        when (day) {
            WorkoutDay.MONDAY -> 1
            WorkoutDay.TUESDAY -> 2
            WorkoutDay.WEDNESDAY -> 3
            WorkoutDay.THURSDAY -> 4
            WorkoutDay.FRIDAY -> 5
            WorkoutDay.SATURDAY -> 6
            WorkoutDay.SUNDAY -> 7
        }
}
