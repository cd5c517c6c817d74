/*
 * Merges progress events, confirmed health measurements and lab results, food, water and
 * meal-completion logs, journal nutrition and cardio entries, and the current nutrition targets
 * into one flat list of HealthTimelineEvent. build collects everything into a single mutable list.
 * Each source type goes through a private toTimelineEvent extension or an inline constructor. The
 * list is then de-duplicated by id and sorted newest first. Each source gets its own id prefix, so
 * equal raw ids from different sources survive the de-duplication, and the builder keeps no state
 * between calls.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.CardioEntry
import com.torvalia.app.model.FoodEntrySource
import com.torvalia.app.model.FoodWaterLog
import com.torvalia.app.model.HealthGlucoseContext
import com.torvalia.app.model.HealthLabResult
import com.torvalia.app.model.HealthMeasurement
import com.torvalia.app.model.HealthMeasurementReviewStatus
import com.torvalia.app.model.HealthMeasurementSource
import com.torvalia.app.model.HealthMeasurementType
import com.torvalia.app.model.NutritionEntry
import com.torvalia.app.model.WellnessJournal
import java.util.Locale

object HealthTimelineBuilder {
    /**
     * Returns events ordered by timestamp descending, with ties ordered by id ascending; all-empty
     * inputs give an empty list.
     */
    fun build(
        progressTimeline: List<ProgressTimelineEvent>,
        journal: WellnessJournal,
        foodWaterLog: FoodWaterLog
    ): List<HealthTimelineEvent> {
        val events = mutableListOf<HealthTimelineEvent>()
        progressTimeline.forEach { event -> events.add(event.toTimelineEvent()) }
        // Only CONFIRMED measurements and lab results reach the timeline; any other review status
        // is dropped here.
        foodWaterLog.healthMeasurements
            .filter { it.reviewStatus == HealthMeasurementReviewStatus.CONFIRMED }
            .forEach { measurement -> events.add(measurement.toTimelineEvent()) }
        foodWaterLog.labResults
            .filter { it.reviewStatus == HealthMeasurementReviewStatus.CONFIRMED }
            .forEach { result -> events.add(result.toTimelineEvent()) }
        // Food and water entries share the FOOD category, and their separate id prefixes keep a
        // food entry and a water entry with the same id apart.
        foodWaterLog.foodEntries.forEach { entry ->
            events.add(
                HealthTimelineEvent(
                    id = "food:${entry.id}",
                    timestampMs = entry.loggedAtEpochMs,
                    category = HealthTimelineCategory.FOOD,
                    title = "غذا · ${entry.name}",
                    subtitle = "${entry.serving} · ${entry.source.label}"
                )
            )
        }
        foodWaterLog.waterEntries.forEach { entry ->
            events.add(
                HealthTimelineEvent(
                    id = "water:${entry.id}",
                    timestampMs = entry.loggedAtEpochMs,
                    category = HealthTimelineCategory.FOOD,
                    title = "آب · ${entry.milliliters} ml",
                    subtitle = "ثبت دستی"
                )
            )
        }
        // The meal is looked up by planId in plannedMeals; when none matches, the title uses a
        // generic meal label, the subtitle holds only the completed text, and the note is empty.
        // The id joins planId and completion time, so two completions of one plan at the same
        // millisecond collapse into one event.
        foodWaterLog.mealCompletions.forEach { completion ->
            val meal = foodWaterLog.plannedMeals.firstOrNull { it.id == completion.planId }
            events.add(
                HealthTimelineEvent(
                    id = "meal-completion:${completion.planId}:${completion.completedAtEpochMs}",
                    timestampMs = completion.completedAtEpochMs,
                    category = HealthTimelineCategory.FOOD,
                    title = "وعده · ${meal?.name ?: "وعده غذایی"}",
                    subtitle = listOfNotNull(meal?.slot?.label, "تکمیل‌شده").joinToString(" · "),
                    note = meal?.notes ?: ""
                )
            )
        }
        journal.nutritionEntries.forEach { entry -> events.add(entry.toTimelineEvent()) }
        journal.cardioEntries.forEach { entry -> events.add(entry.toTimelineEvent()) }
        // A null targets object adds nothing; otherwise at most one plan-change event appears,
        // stamped with the last update time.
        journal.nutritionTargets?.let { targets ->
            events.add(
                HealthTimelineEvent(
                    id = "plan-change:nutrition:${targets.updatedAtEpochMs}",
                    timestampMs = targets.updatedAtEpochMs,
                    category = HealthTimelineCategory.FOOD,
                    title = "تغییر برنامه · هدف تغذیه",
                    subtitle = "هدف‌های روزانه به‌روزرسانی شد",
                    kind = HealthTimelineEventKind.PLAN_CHANGE
                )
            )
        }
        // distinctBy keeps the first event added for each id, so on a collision the source added
        // earlier above wins. Sorting by id after the timestamp gives a stable order for events at
        // the same millisecond.
        return events
            .distinctBy { it.id }
            .sortedWith(compareByDescending<HealthTimelineEvent> { it.timestampMs }.thenBy { it.id })
    }

    /**
     * Each branch falls back to a fixed subtitle when its payload object is null, so a progress
     * event without payload still shows. The when is used as an expression without else, so a new
     * ProgressTimelineKind needs a branch here.
     */
    private fun ProgressTimelineEvent.toTimelineEvent(): HealthTimelineEvent {
        return when (kind) {
            ProgressTimelineKind.WORKOUT -> HealthTimelineEvent(
                id = id,
                timestampMs = timestampMs,
                category = HealthTimelineCategory.WORKOUT,
                title = "تمرین · جلسه تمرینی",
                subtitle = workout?.let { "${it.exerciseCount} حرکت · ${it.setCount} ست · ${it.repCount} تکرار" } ?: "ثبت تمرین",
                kind = HealthTimelineEventKind.PROGRESS
            )
            ProgressTimelineKind.PERSONAL_RECORD -> HealthTimelineEvent(
                id = id,
                timestampMs = timestampMs,
                category = HealthTimelineCategory.WORKOUT,
                title = "رکورد شخصی · ${personalRecord?.exerciseTitle ?: "حرکت"}",
                subtitle = personalRecord?.let { "${number(it.loadKg)} kg · ${it.reps} تکرار" } ?: "ثبت رکورد",
                kind = HealthTimelineEventKind.PROGRESS
            )
            ProgressTimelineKind.BODY_WEIGHT -> HealthTimelineEvent(
                id = id,
                timestampMs = timestampMs,
                category = HealthTimelineCategory.WEIGHT,
                title = "وزن · ${bodyWeight?.entry?.weightKg?.let(::number) ?: "—"} kg",
                subtitle = "دفتر بدن",
                note = bodyWeight?.entry?.note ?: "",
                kind = HealthTimelineEventKind.PROGRESS
            )
            // A null entry or values list falls back to a fixed subtitle, but an empty values list
            // gives an empty subtitle, since joinToString returns an empty string.
            ProgressTimelineKind.MEASUREMENTS -> HealthTimelineEvent(
                id = id,
                timestampMs = timestampMs,
                category = HealthTimelineCategory.OTHER,
                title = "اندازه‌گیری بدن",
                subtitle = measurements?.entry?.values?.joinToString(" · ") { measurement -> "${measurement.type.label}: ${number(measurement.centimeters)} cm" }
                    ?: "ثبت اندازه‌گیری",
                note = measurements?.entry?.note ?: "",
                kind = HealthTimelineEventKind.PROGRESS
            )
            ProgressTimelineKind.PHOTO -> HealthTimelineEvent(
                id = id,
                timestampMs = timestampMs,
                category = HealthTimelineCategory.OTHER,
                title = "عکس پیشرفت",
                subtitle = photo?.photo?.angle?.label ?: "ثبت تصویر",
                note = photo?.photo?.note ?: "",
                kind = HealthTimelineEventKind.PROGRESS
            )
            ProgressTimelineKind.WEEKLY_CONSISTENCY -> HealthTimelineEvent(
                id = id,
                timestampMs = timestampMs,
                category = HealthTimelineCategory.WORKOUT,
                title = "ثبات هفتگی",
                subtitle = consistency?.let { "${it.completedWorkoutCount} تمرین کامل از ${it.scheduledDayCount} روز برنامه‌ریزی‌شده" }
                    ?: "خلاصه تمرین‌های هفته",
                kind = HealthTimelineEventKind.PROGRESS
            )
        }
    }

    /**
     * Category and title both switch on type. Fields that do not belong to the type are ignored,
     * and a missing value in the relevant field shows as a dash. OTHER measurements are filed
     * under LABS.
     */
    private fun HealthMeasurement.toTimelineEvent(): HealthTimelineEvent {
        val category = when (type) {
            HealthMeasurementType.BLOOD_PRESSURE -> HealthTimelineCategory.BLOOD_PRESSURE
            HealthMeasurementType.BLOOD_GLUCOSE -> HealthTimelineCategory.BLOOD_GLUCOSE
            HealthMeasurementType.WEIGHT -> HealthTimelineCategory.WEIGHT
            HealthMeasurementType.OTHER -> HealthTimelineCategory.LABS
        }
        return HealthTimelineEvent(
            id = "health:$id",
            timestampMs = measuredAtEpochMs,
            category = category,
            title = when (type) {
                HealthMeasurementType.BLOOD_PRESSURE -> "فشار خون · ${systolicMmhg ?: "—"}/${diastolicMmhg ?: "—"} mmHg"
                HealthMeasurementType.BLOOD_GLUCOSE -> "قند خون · ${glucoseValue?.let(::number) ?: "—"} ${glucoseUnit.label}"
                HealthMeasurementType.WEIGHT -> "وزن · ${weightKg?.let(::number) ?: "—"} kg"
                // A blank customName is replaced with a default label; customUnit is appended as
                // is, even when blank.
                HealthMeasurementType.OTHER -> "${customName.ifBlank { "آزمایش" }} · ${customValue?.let(::number) ?: "—"} $customUnit"
            },
            subtitle = buildList<String> {
                if (type == HealthMeasurementType.BLOOD_GLUCOSE && glucoseContext != HealthGlucoseContext.UNKNOWN) add(glucoseContext.label)
                if (type == HealthMeasurementType.BLOOD_PRESSURE && pulseBpm != null) add("نبض $pulseBpm")
                // Body position is left out when its label equals that one fixed string; the check
                // compares text, not enum values.
                if (type == HealthMeasurementType.BLOOD_PRESSURE && bodyPosition.label != "نامشخص") add(bodyPosition.label)
                add(source.label)
            }.joinToString(" · "),
            note = note
        )
    }

    /**
     * The title uses the trimmed testName. The reference range appears only when it is non-blank
     * after trimming, and the confidence percent is always appended.
     */
    private fun HealthLabResult.toTimelineEvent(): HealthTimelineEvent {
        return HealthTimelineEvent(
            id = "lab:$id",
            timestampMs = testedAtEpochMs,
            category = HealthTimelineCategory.LABS,
            title = "${testName.trim()} · ${number(value)} $unit",
            subtitle = buildList<String> {
                referenceRange.trim().takeIf(String::isNotBlank)?.let { add("محدوده مرجع $it") }
                add("آزمایش · اطمینان استخراج $confidencePercent%")
            }.joinToString(" · ")
        )
    }

    /**
     * Journal nutrition entries get kind NOTE, while cardio entries below get RECORD; both turn a
     * null note into an empty string.
     */
    private fun NutritionEntry.toTimelineEvent(): HealthTimelineEvent {
        return HealthTimelineEvent(
            id = "nutrition-note:$id",
            timestampMs = loggedAtEpochMs,
            category = HealthTimelineCategory.FOOD,
            title = "یادداشت تغذیه",
            subtitle = nutritionSummary(this),
            note = this.note.orEmpty(),
            kind = HealthTimelineEventKind.NOTE
        )
    }

    private fun CardioEntry.toTimelineEvent(): HealthTimelineEvent {
        return HealthTimelineEvent(
            id = "cardio:$id",
            timestampMs = loggedAtEpochMs,
            category = HealthTimelineCategory.WORKOUT,
            title = "تمرین هوازی · ${activity.label}",
            subtitle = "$durationMinutes دقیقه",
            note = note.orEmpty(),
            kind = HealthTimelineEventKind.RECORD
        )
    }

    /**
     * Only the fields that are set are included. For example, caloriesKcal 500 and fatGrams 12.5
     * give the kcal part and the fat part joined by a dot separator. When all four fields are
     * null, the joined string is blank and the fixed fallback label is used.
     */
    private fun nutritionSummary(entry: NutritionEntry): String {
        return listOfNotNull(
            entry.caloriesKcal?.let { "$it kcal" },
            entry.proteinGrams?.let { "پروتئین ${number(it)} g" },
            entry.carbohydratesGrams?.let { "کربوهیدرات ${number(it)} g" },
            entry.fatGrams?.let { "چربی ${number(it)} g" }
        ).joinToString(" · ").ifBlank { "ثبت روزانه" }
    }

    /**
     * These labels are private to this builder. MANUAL has the same text in both enums, so food
     * and health entries read alike.
     */
    private val FoodEntrySource.label: String
        get() = when (this) {
            FoodEntrySource.MANUAL -> "ثبت دستی"
            FoodEntrySource.AI_ESTIMATE -> "برآورد غذایی"
            FoodEntrySource.LOCAL_CATALOG -> "کاتالوگ محلی تأییدشده"
        }

    private val HealthMeasurementSource.label: String
        get() = when (this) {
            HealthMeasurementSource.MANUAL -> "ثبت دستی"
            HealthMeasurementSource.TEXT -> "ثبت متنی"
            HealthMeasurementSource.VOICE -> "ثبت صوتی"
        }

    // Whole values without decimals, others with one decimal place.
    private fun number(value: Double): String {
        // 72.0 equals its Long truncation and prints as 72, while 72.25 prints as 72.3. Locale.US
        // keeps a dot separator whatever the device locale. NaN never equals itself, and values
        // beyond Long range fail the check after toLong clamps them, so both go through format.
        return if (value == value.toLong().toDouble()) value.toLong().toString() else String.format(Locale.US, "%.1f", value)
    }
}
