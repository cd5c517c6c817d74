/*
 * Builds the plain-text coach report and the list of photos to attach from what the user chose to
 * share. build validates the selection, writes a header with the current date and takes one
 * wellness snapshot. It then appends a titled section for each chosen flag in a fixed order: body
 * weight, measurements, nutrition, workout week, then photos. Each section starts with a blank
 * line and falls back to a placeholder sentence when there is no data. All dates use one formatter
 * set to the caller's time zone, and the text is joined with newlines.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.WeeklyProgram
import com.torvalia.app.model.WellnessJournal
import com.torvalia.app.model.WorkoutHistoryEntry

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object CoachShareFormatter {
    /**
     * Upper bound on requested photo ids; build rejects larger selections instead of trimming
     * them.
     */
    private const val MAX_ATTACHED_PHOTOS = 3

    fun build(
        selection: CoachShareSelection,
        journal: WellnessJournal,
        program: WeeklyProgram,
        history: List<WorkoutHistoryEntry>,
        nowEpochMs: Long,
        timeZone: TimeZone = TimeZone.getDefault()
    ): CoachShareDraft {
        // Throws IllegalArgumentException when nothing is chosen, so a draft never holds only the
        // header and footer.
        require(selection.hasAnySelection)
        // Counts requested ids, not ones that match journal photos, so four ids fail even if only
        // two exist.
        require(selection.selectedPhotoIds.size <= MAX_ATTACHED_PHOTOS) {
            "حداکثر $MAX_ATTACHED_PHOTOS عکس پیشرفت انتخاب کنید"
        }

        // The time zone is set on the formatter so each timestamp is shown on the caller's
        // calendar day; month names follow the default locale.
        val date = SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).apply { this.timeZone = timeZone }
        val lines = mutableListOf("گزارش مربی WellO", "ایجادشده در ${date.format(Date(nowEpochMs))}")
        // The snapshot is taken even when only the workout or photo sections are chosen.
        val wellness = WellnessAnalytics.snapshot(journal, nowEpochMs, timeZone)

        if (selection.includeBodyWeight) {
            lines += ""
            lines += "وزن بدن"
            val summary = wellness.bodyWeight
            if (summary == null) lines += "هیچ ثبت وزن بدنی به اشتراک گذاشته نشده است."
            else lines += "آخرین ثبت: ${formatDecimal(summary.latest.weightKg)} کیلوگرم در ${date.format(Date(summary.latest.measuredAtEpochMs))}"
        }

        if (selection.includeMeasurements) {
            lines += ""
            lines += "اندازه‌گیری‌ها"
            val measurement = wellness.latestMeasurement
            if (measurement == null) lines += "هیچ ثبت اندازه‌گیری‌ای به اشتراک گذاشته نشده است."
            else {
                lines += "آخرین ثبت: ${date.format(Date(measurement.measuredAtEpochMs))}"
                // Sorting by enum ordinal gives a stable measurement order whatever order the
                // values were stored in.
                measurement.values.sortedBy { it.type.ordinal }.forEach { lines += "${it.type.label}: ${formatDecimal(it.centimeters)} سانتی‌متر" }
            }
        }

        if (selection.includeNutrition) {
            lines += ""
            lines += "تغذیه امروز"
            val nutrition = wellness.nutritionToday
            if (nutrition.loggedEntryCount == 0) lines += "هیچ مجموع تغذیه‌ای برای امروز به اشتراک گذاشته نشده است."
            else {
                lines += "ثبت‌ها: ${nutrition.loggedEntryCount}"
                lines += "کالری: ${nutrition.totals.caloriesKcal} کیلوکالری"
                lines += "پروتئین: ${formatDecimal(nutrition.totals.proteinGrams)} گرم"
                lines += "کربوهیدرات: ${formatDecimal(nutrition.totals.carbohydratesGrams)} گرم"
                lines += "چربی: ${formatDecimal(nutrition.totals.fatGrams)} گرم"
            }
        }

        if (selection.includeWorkoutWeek) {
            lines += ""
            lines += "تمرین این هفته"
            // The dashboard is computed only when this section is chosen.
            val dashboard = WeeklyTrainingAnalytics.dashboard(program, history, nowEpochMs, timeZone)
            val adherence = dashboard.adherence
            // The window end is exclusive, so the last day shown is one millisecond before it.
            lines += "هفته: ${date.format(Date(dashboard.window.startEpochMs))} تا ${date.format(Date(dashboard.window.endExclusiveEpochMs - 1))}"
            // Example: with 4 planned, 3 completed, 2 due and 1 of those completed, this reads 1
            // of 2 due days and 3 of 4 planned days.
            lines += if (adherence.plannedDayCount == 0) "هیچ روز تمرینی برنامه‌ریزی‌شده‌ای وجود ندارد."
            else "پایبندی: ${adherence.completedDuePlannedDayCount} از ${adherence.duePlannedDayCount} روز سررسید و ${adherence.completedPlannedDayCount} از ${adherence.plannedDayCount} روز برنامه‌ریزی‌شده کامل شده است."
            val volume = dashboard.muscleVolume
            if (volume.groups.isEmpty()) lines += "هیچ ست ثبت‌شده‌ای برای حجم عضله وجود ندارد."
            else {
                lines += "اعتبار ست‌های عضله: ${formatDecimal(volume.totalCompletedEquivalentSets)}"
                volume.groups.forEach { lines += "${it.muscle.label}: ${formatDecimal(it.completedEquivalentSets)} اعتبار" }
            }
        }

        // Ids with no matching journal photo are dropped, and the newest import comes first; this
        // same list is attached to the draft.
        val selectedPhotos = if (selection.includePhotos) journal.progressPhotos
            .filter { selection.selectedPhotoIds.contains(it.id) }
            .sortedByDescending { it.importedAtEpochMs }
        else emptyList()
        if (selection.includePhotos) {
            lines += ""
            lines += "عکس‌های پیشرفت"
            lines += if (selectedPhotos.isEmpty()) "هیچ عکس پیشرفتی انتخاب نشده است."
            else "در حال پیوست ${selectedPhotos.size} عکس انتخاب‌شده: ${selectedPhotos.joinToString { "${it.angle.label} (واردشده در ${date.format(Date(it.importedAtEpochMs))})" }}"
        }

        lines += ""
        lines += "این گزارش پس از بازبینی صریح محلی از WellO به اشتراک گذاشته شده است. برنامه یا شخص دریافت‌کننده ممکن است این اطلاعات را نگه دارد یا ارسال کند."
        return CoachShareDraft(lines.joinToString("\n"), selectedPhotos)
    }

    /**
     * Rounds to one decimal, so 72.46 becomes 72.5; the default locale decides the decimal mark
     * and digits.
     */
    private fun formatDecimal(value: Double): String = String.format(Locale.getDefault(), "%.1f", value)
}
