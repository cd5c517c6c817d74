/*
 * Turns performance results, reporting periods and dates into Persian display text. format picks a
 * template for each result variant and builds every number through formatInteger or formatDecimal,
 * which swap ASCII digits for Persian ones taken from PERSIAN_DIGITS. Dates go from a Calendar in
 * the caller's time zone through gregorianToJalali into a zero-padded year/month/day string. The
 * object keeps no mutable state.
 */
package com.torvalia.app.data

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object PersianPerformanceFormatter {
    /**
     * Each branch ends with a separator and the source label, so the text says whether the figure
     * came from the device cache or the server.
     */
    fun format(result: PerformanceCalculationResult): String = when (result) {
        is PerformanceCalculationResult.WorkoutVolume -> buildString {
            append("حجم تمرین: ")
            append(formatDecimal(result.totalEquivalentSets))
            append(" ست معادل")
            // With no per-muscle figure, the whole selected-muscle segment is left out.
            result.selectedMuscleEquivalentSets?.let { selected ->
                append(" · ")
                append(result.selectedMuscle?.label)
                append(": ")
                append(formatDecimal(selected))
                append(" ست معادل")
            }
            append(" · ")
            append(sourceLabel(result.sourceMetadata.source))
        }

        is PerformanceCalculationResult.CompletedRepetitions ->
            "تکرارهای کامل\u200Cشده: ${formatInteger(result.completedRepetitions.toLong())} · ${sourceLabel(result.sourceMetadata.source)}"

        is PerformanceCalculationResult.Adherence -> {
            // A null percentage shows as fixed text instead of a number.
            val value = result.adherenceToDatePercent?.let(::formatPercent) ?: "نامشخص"
            "پایبندی: $value · ${sourceLabel(result.sourceMetadata.source)}"
        }

        is PerformanceCalculationResult.WeeklyProgress ->
            "پیشرفت هفتگی: ${formatSignedInteger(result.completedRepetitionDelta.toLong())} تکرار و ${formatSignedDecimal(result.equivalentSetDelta)} ست معادل · ${sourceLabel(result.sourceMetadata.source)}"

        is PerformanceCalculationResult.WorkoutDuration ->
            "مدت تمرین: ${formatDuration(result.durationMs)} · ${sourceLabel(result.sourceMetadata.source)}"

        is PerformanceCalculationResult.CalorieTotal ->
            "مجموع کالری: ${formatInteger(result.totalCaloriesKcal)} کیلوکالری · ${sourceLabel(result.sourceMetadata.source)}"
    }

    fun formatPeriod(period: PerformancePeriod, timeZone: TimeZone): String {
        val start = formatJalaliDate(period.startEpochMs, timeZone)
        // The end is exclusive, so one millisecond is taken off to show the last day actually
        // covered. A period ending exactly at midnight therefore shows the previous day.
        val endInclusive = formatJalaliDate(period.endExclusiveEpochMs - 1L, timeZone)
        return "$start تا $endInclusive"
    }

    fun formatJalaliDate(epochMs: Long, timeZone: TimeZone): String {
        val calendar = Calendar.getInstance(timeZone).apply { timeInMillis = epochMs }
        // Calendar.MONTH is zero-based, hence the +1.
        val jalali = gregorianToJalali(
            year = calendar[Calendar.YEAR],
            month = calendar[Calendar.MONTH] + 1,
            day = calendar[Calendar.DAY_OF_MONTH]
        )
        return "${formatInteger(jalali.year.toLong())}/${padTwoDigits(jalali.month)}/${padTwoDigits(jalali.day)}"
    }

    /**
     * Only '0' to '9' are mapped, so a leading minus sign passes through unchanged.
     */
    fun formatInteger(value: Long): String = value.toString().map { char ->
        if (char in '0'..'9') {
            PERSIAN_DIGITS[char - '0']
        } else {
            char
        }
    }.joinToString(separator = "")

    fun formatDecimal(value: Double): String {
        // Locale.US symbols give a '.' separator and ASCII digits, so the mapping below sees
        // predictable characters. The pattern keeps at most two fraction digits and drops trailing
        // zeros: 3.456 gives 3.46 and 4.0 gives 4.
        val latinText = DecimalFormat(
            "0.##",
            DecimalFormatSymbols(Locale.US)
        ).format(value)
        return latinText.replace('.', '٫').map { char ->
            if (char in '0'..'9') {
                PERSIAN_DIGITS[char - '0']
            } else {
                char
            }
        }.joinToString(separator = "")
    }

    fun formatPercent(value: Double): String = "${formatDecimal(value)}٪"

    private fun formatSignedInteger(value: Long): String {
        val formatted = formatInteger(value)
        // Zero gets a plus sign. Negatives already carry their minus from formatInteger.
        return if (value >= 0L) "+$formatted" else formatted
    }

    private fun formatSignedDecimal(value: Double): String {
        val formatted = formatDecimal(value)
        return if (value >= 0.0) "+$formatted" else formatted
    }

    private fun formatDuration(durationMs: Long): String {
        // Only whole minutes count, leftover seconds are dropped, and negative durations become
        // zero. For example, 5,400,000 ms is 90 minutes, shown as 1 hour and 30 minutes.
        val totalMinutes = (durationMs / 60_000L).coerceAtLeast(0L)
        val hours = totalMinutes / 60L
        val minutes = totalMinutes % 60L
        // A zero minute part is left out when there are hours. Under an hour, minutes always show,
        // even zero.
        return when {
            hours > 0L && minutes > 0L -> "${formatInteger(hours)} ساعت و ${formatInteger(minutes)} دقیقه"
            hours > 0L -> "${formatInteger(hours)} ساعت"
            else -> "${formatInteger(minutes)} دقیقه"
        }
    }

    private fun sourceLabel(source: PerformanceDataSource): String = when (source) {
        PerformanceDataSource.DEVICE_LOCAL_CACHE -> "داده\u0654 ذخیره\u200Cشده روی دستگاه"
        PerformanceDataSource.SERVER_AUTHORITATIVE -> "داده\u0654 معتبر سرور"
    }

    /**
     * Pads with a Persian zero, so single-digit months and days take two characters.
     */
    private fun padTwoDigits(value: Int): String = formatInteger(value.toLong()).padStart(
        length = 2,
        padChar = PERSIAN_DIGITS[0]
    )

    // Converts a Gregorian calendar date to the Jalali (Solar Hijri) calendar.
    private fun gregorianToJalali(
        year: Int,
        month: Int,
        day: Int
    ): JalaliDate {
        val gregorianDaysInMonth = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
        val gregorianMonth = month
        val gregorianDay = day
        var jalaliYear = if (year > 1600) 979 else 0
        val yearOffset = if (year > 1600) year - 1600 else year - 621
        // From March on, the year count gets one added, so the current year's divide-by-4, 100 and
        // 400 terms are included.
        val daysOverYears = 365 * yearOffset + ((yearOffset + (if (gregorianMonth > 2) 1 else 0)) + 3) / 4
        val correctedYears = ((yearOffset + (if (gregorianMonth > 2) 1 else 0)) + 99) / 100
        val daySum = daysOverYears - correctedYears + (yearOffset + (if (gregorianMonth > 2) 1 else 0) + 399) / 400 - 80 + gregorianDay + gregorianDaysInMonth[gregorianMonth - 1]
        // Splits daySum into 12053-day blocks of 33 years, then 1461-day blocks of 4 years. For 20
        // March 2024, daySum is 154863, giving year 1399 with 1461 days left.
        jalaliYear += 33 * (daySum / 12053)
        val remainingDays = daySum % 12053
        jalaliYear += 4 * (remainingDays / 1461)
        val daysWithinCycle = remainingDays % 1461
        val jalaliMonth: Int
        val jalaliDay: Int
        // Beyond 365 days, (d - 1) / 365 adds the remaining whole years. In the example, 1460 adds
        // 4 and leaves day 0, giving 1403/01/01.
        if (daysWithinCycle > 365) {
            jalaliYear += (daysWithinCycle - 1) / 365
            val dayInYear = (daysWithinCycle - 1) % 365
            // Offsets below 186 fall in six 31-day months. Later offsets use 30-day months
            // starting at month 7.
            if (dayInYear < 186) {
                jalaliMonth = 1 + dayInYear / 31
                jalaliDay = 1 + (dayInYear % 31)
            } else {
                jalaliMonth = 7 + (dayInYear - 186) / 30
                jalaliDay = 1 + ((dayInYear - 186) % 30)
            }
        } else {
            if (daysWithinCycle < 186) {
                jalaliMonth = 1 + daysWithinCycle / 31
                jalaliDay = 1 + (daysWithinCycle % 31)
            } else {
                jalaliMonth = 7 + (daysWithinCycle - 186) / 30
                jalaliDay = 1 + ((daysWithinCycle - 186) % 30)
            }
        }
        return JalaliDate(year = jalaliYear, month = jalaliMonth, day = jalaliDay)
    }

    private data class JalaliDate(
        val year: Int,
        val month: Int,
        val day: Int
    )

    /**
     * Indexed by digit value, so position 0 holds the Persian zero.
     */
    private const val PERSIAN_DIGITS = "۰۱۲۳۴۵۶۷۸۹"
}
