/*
 * Represents a half-open window [start, endExclusive) in epoch milliseconds, tagged with a label
 * and the zone it was built in. Each builder turns now into a local date in that zone and picks
 * start and end dates. fromDates then maps both dates to that zone's start-of-day instants.
 */
package com.torvalia.app.domain

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

data class HealthAnalysisPeriod(
    val startEpochMs: Long,
    val endExclusiveEpochMs: Long,
    val label: String, // day | week | trailing | month
    val timeZoneId: String,
) {
    init {
        require(startEpochMs > 0)
        require(endExclusiveEpochMs > startEpochMs)
        // Parsed only to validate it, so an unknown zone id makes construction throw.
        ZoneId.of(timeZoneId)
    }

    companion object {
        fun day(nowEpochMs: Long, zoneId: ZoneId): HealthAnalysisPeriod {
            val d = Instant.ofEpochMilli(nowEpochMs).atZone(zoneId).toLocalDate()
            return fromDates(d, d.plusDays(1), "day", zoneId)
        }

        // Weeks start on Saturday.
        fun currentWeek(nowEpochMs: Long, zoneId: ZoneId): HealthAnalysisPeriod {
            val today = Instant.ofEpochMilli(nowEpochMs).atZone(zoneId).toLocalDate()
            // Counts days back to the latest Saturday: Wednesday gives floorMod(3 - 6, 7) = 4, and
            // Saturday gives 0.
            val offset = java.lang.Math.floorMod(today.dayOfWeek.value - DayOfWeek.SATURDAY.value, 7)
            val start = today.minusDays(offset.toLong())
            return fromDates(start, start.plusDays(7), "week", zoneId)
        }

        fun trailingDays(nowEpochMs: Long, zoneId: ZoneId, days: Long = 7): HealthAnalysisPeriod {
            require(days > 0)
            // End is tomorrow's midnight, so the default 7 days covers today and the six days
            // before it.
            val end = Instant.ofEpochMilli(nowEpochMs).atZone(zoneId).toLocalDate().plusDays(1)
            return fromDates(end.minusDays(days), end, "trailing", zoneId)
        }

        fun month(nowEpochMs: Long, zoneId: ZoneId): HealthAnalysisPeriod {
            val first = Instant.ofEpochMilli(nowEpochMs).atZone(zoneId).toLocalDate().withDayOfMonth(1)
            return fromDates(first, first.plusMonths(1), "month", zoneId)
        }

        private fun fromDates(start: LocalDate, end: LocalDate, kind: String, zoneId: ZoneId): HealthAnalysisPeriod =
            HealthAnalysisPeriod(
                start.atStartOfDay(zoneId).toInstant().toEpochMilli(),
                end.atStartOfDay(zoneId).toInstant().toEpochMilli(),
                kind, zoneId.id,
            )
    }
}
