/*
 * Builds read-only wellness summaries from a WellnessJournal: the latest body weight and its
 * change since an earlier reading, the newest body measurement, and nutrition totals and target
 * progress for one local day. snapshot runs these three over the journal, and nutritionTrend
 * repeats the daily totals over consecutive days. Bad values are dropped or counted as zero
 * instead of raising errors. Day boundaries come from NutritionDayWindow in the given time zone.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.BodyMeasurementEntry
import com.torvalia.app.model.BodyWeightEntry
import com.torvalia.app.model.NutritionEntry
import com.torvalia.app.model.NutritionTargets
import com.torvalia.app.model.WellnessJournal
import java.util.Calendar
import java.util.TimeZone

object WellnessAnalytics {
    fun snapshot(journal: WellnessJournal, nowEpochMs: Long, timeZone: TimeZone = TimeZone.getDefault()): WellnessAnalyticsSnapshot {
        return WellnessAnalyticsSnapshot(
            bodyWeight = bodyWeightProgress(journal.bodyWeightEntries),
            latestMeasurement = latestMeasurement(journal.measurementEntries),
            nutritionToday = nutritionForLocalDay(
                entries = journal.nutritionEntries,
                targets = journal.nutritionTargets,
                timestampMs = nowEpochMs,
                timeZone = timeZone,
            ),
        )
    }

    fun bodyWeightProgress(entries: List<BodyWeightEntry>): BodyWeightProgress? {
        // Non-finite and non-positive weights are dropped, and entries with the same timestamp are
        // ordered by id so the result does not depend on input order.
        val chronological = entries
            .filter { it.weightKg.isFinite() && it.weightKg > 0.0 }
            .sortedWith(compareBy<BodyWeightEntry> { it.measuredAtEpochMs }.thenBy { it.id })
        val latest = chronological.lastOrNull() ?: return null
        // The previous reading must be strictly older than the latest one.
        val previous = chronological.dropLast(1).lastOrNull { candidate ->
            candidate.measuredAtEpochMs < latest.measuredAtEpochMs
        }
        // The change is latest minus previous: 80.5 then 79.0 gives -1.5. Both previous and the
        // change are null when no strictly older reading exists, such as when every entry shares
        // one timestamp.
        return BodyWeightProgress(
            latest,
            previous,
            previous?.let { latest.weightKg - it.weightKg },
        )
    }

    fun latestMeasurement(entries: List<BodyMeasurementEntry>): BodyMeasurementEntry? {
        // Picks the newest entry by timestamp, with id breaking ties, and returns null for an
        // empty list. Measurement values are not checked.
        return entries.maxWithOrNull(
            compareBy<BodyMeasurementEntry> { it.measuredAtEpochMs }.thenBy { it.id },
        )
    }

    fun nutritionForLocalDay(
        entries: List<NutritionEntry>,
        targets: NutritionTargets?,
        timestampMs: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): NutritionDaySummary {
        val day = NutritionDayWindow.containing(timestampMs, timeZone)
        // An entry belongs to the day when the window containing timestampMs contains its logged
        // time.
        val entriesForDay = entries.filter { day.contains(it.loggedAtEpochMs) }
        val totals = NutritionTotals(
            caloriesKcal = entriesForDay.sumOf { it.caloriesKcal.validCaloriesOrZero() },
            proteinGrams = entriesForDay.sumOf { it.proteinGrams.validMacroOrZero() },
            carbohydratesGrams = entriesForDay.sumOf { it.carbohydratesGrams.validMacroOrZero() },
            fatGrams = entriesForDay.sumOf { it.fatGrams.validMacroOrZero() },
        )
        // A nutrient gets progress only when its target is present and positive; otherwise that
        // field is null. Calorie totals and targets are converted to Double for NutrientProgress.
        val targetProgress = NutritionTargetProgress(
            calories = targets?.caloriesKcal.validTarget()?.let { NutrientProgress(totals.caloriesKcal.toDouble(), it.toDouble()) },
            protein = targets?.proteinGrams.validTarget()?.let { NutrientProgress(totals.proteinGrams, it) },
            carbohydrates = targets?.carbohydratesGrams.validTarget()?.let { NutrientProgress(totals.carbohydratesGrams, it) },
            fat = targets?.fatGrams.validTarget()?.let { NutrientProgress(totals.fatGrams, it) },
        )
        return NutritionDaySummary(day, entriesForDay.size, totals, targetProgress)
    }

    fun nutritionTrend(
        entries: List<NutritionEntry>,
        nowEpochMs: Long,
        days: Int = 7,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): List<NutritionTrendDay> {
        // Any days value outside 1..31 throws IllegalArgumentException.
        require(days in 1..31)
        // Starts at today's window start and steps back days - 1 calendar days. With days = 7, the
        // list covers today and the six days before it, oldest first.
        val firstDay = Calendar.getInstance(timeZone).apply {
            timeInMillis = NutritionDayWindow.containing(nowEpochMs, timeZone).startEpochMs
            add(Calendar.DAY_OF_YEAR, -(days - 1))
        }
        return List(days) { index ->
            val calendar = (firstDay.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, index) }
            val window = NutritionDayWindow.containing(calendar.timeInMillis, timeZone)
            // Each day scans the whole entry list, so the cost grows with days times entries.
            val dayEntries = entries.filter { window.contains(it.loggedAtEpochMs) }
            NutritionTrendDay(
                day = window,
                loggedEntryCount = dayEntries.size,
                totals = NutritionTotals(
                    caloriesKcal = dayEntries.sumOf { it.caloriesKcal.validCaloriesOrZero() },
                    proteinGrams = dayEntries.sumOf { it.proteinGrams.validMacroOrZero() },
                    carbohydratesGrams = dayEntries.sumOf { it.carbohydratesGrams.validMacroOrZero() },
                    fatGrams = dayEntries.sumOf { it.fatGrams.validMacroOrZero() },
                ),
            )
        }
    }

    /**
     * Null or negative calories count as zero.
     */
    private fun Int?.validCaloriesOrZero(): Int = this?.takeIf { it >= 0 } ?: 0

    private fun Double?.validMacroOrZero(): Double = this?.takeIf { it.isFinite() && it >= 0.0 } ?: 0.0

    /**
     * A null or non-positive target becomes null, which means no target is tracked.
     */
    private fun Int?.validTarget(): Double? = takeIf { it != null && it > 0 }?.toDouble()
    private fun Double?.validTarget(): Double? = takeIf { it != null && it.isFinite() && it > 0.0 }
}
