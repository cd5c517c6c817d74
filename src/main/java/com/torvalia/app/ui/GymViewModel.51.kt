package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.torvalia.app.domain.NutritionDayWindow
import com.torvalia.app.model.BodyMeasurementEntry
import com.torvalia.app.model.BodyMeasurementType
import com.torvalia.app.model.BodyMeasurementValue
import com.torvalia.app.model.CardioActivity
import com.torvalia.app.model.CardioEntry
import com.torvalia.app.model.NutritionEntry
import com.torvalia.app.model.NutritionTargets
import com.torvalia.app.model.SharePolicy
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val _uiState = MutableStateFlow(GymUiState())

    /**
     * An unknown id leaves the list unchanged, but the update and its message still go through.
     */
    fun deleteBodyWeight(id: String) {
        updateJournal({ journal -> journal.copy(bodyWeightEntries = journal.bodyWeightEntries.filterNot { it.id == id }) }, "ثبت وزن بدن حذف شد.")
    }

    fun saveMeasurements(values: Map<BodyMeasurementType, Double>, note: String?) {
        // A value whose constructor throws is dropped silently; the rest are still saved.
        val measurementValues = values.mapNotNull { (type, value) -> runCatching { BodyMeasurementValue(type, value) }.getOrNull() }
        // If the entry cannot be built, nothing is saved and updateJournal is never called, so no
        // message appears.
        val entry = runCatching {
            BodyMeasurementEntry(
                measuredAtEpochMs = System.currentTimeMillis(),
                values = measurementValues,
                note = normalizedNote(note),
            )
        }.getOrNull() ?: return
        // Kept newest first and capped at 365 entries; the oldest beyond that are discarded.
        updateJournal(
            { journal ->
                journal.copy(
                    measurementEntries = (listOf(entry) + journal.measurementEntries)
                        .sortedByDescending { it.measuredAtEpochMs }
                        .take(365),
                )
            },
            "اندازه‌گیری‌ها به‌صورت خصوصی روی این دستگاه ذخیره شدند.",
        )
    }

    fun deleteMeasurements(id: String) {
        updateJournal({ journal -> journal.copy(measurementEntries = journal.measurementEntries.filterNot { it.id == id }) }, "ثبت اندازه‌گیری حذف شد.")
    }

    fun saveNutritionTargets(
        caloriesKcal: Int?,
        proteinGrams: Double?,
        carbohydratesGrams: Double?,
        fatGrams: Double?,
    ) {
        // Only the four headline values come from the caller; sharing, water and every min/max
        // range carry over from the current targets. The first save uses a default SharePolicy and
        // null ranges.
        val current = _uiState.value.journal.nutritionTargets
        val targets = runCatching {
            NutritionTargets(
                caloriesKcal = caloriesKcal,
                proteinGrams = proteinGrams,
                carbohydratesGrams = carbohydratesGrams,
                fatGrams = fatGrams,
                updatedAtEpochMs = System.currentTimeMillis(),
                sharing = current?.sharing ?: SharePolicy(),
                waterMilliliters = current?.waterMilliliters,
                caloriesMinKcal = current?.caloriesMinKcal,
                caloriesMaxKcal = current?.caloriesMaxKcal,
                proteinMinGrams = current?.proteinMinGrams,
                proteinMaxGrams = current?.proteinMaxGrams,
                carbohydratesMinGrams = current?.carbohydratesMinGrams,
                carbohydratesMaxGrams = current?.carbohydratesMaxGrams,
                fatMinGrams = current?.fatMinGrams,
                fatMaxGrams = current?.fatMaxGrams,
                waterMinMilliliters = current?.waterMinMilliliters,
                waterMaxMilliliters = current?.waterMaxMilliliters,
            )
        }.getOrNull() ?: return
        updateJournal({ it.copy(nutritionTargets = targets) }, "هدف‌های تغذیه به‌صورت خصوصی روی این دستگاه ذخیره شدند.")
    }

    fun saveNutritionToday(
        caloriesKcal: Int?,
        proteinGrams: Double?,
        carbohydratesGrams: Double?,
        fatGrams: Double?,
        note: String?,
    ) {
        // One timestamp serves both the window and the entry, so the new entry always falls inside
        // the window it replaces.
        val loggedAt = System.currentTimeMillis()
        val day = NutritionDayWindow.containing(loggedAt)
        // Today's entry keeps its id and replaces every entry logged in the same day window.
        val existing = _uiState.value.journal.nutritionEntries.firstOrNull { day.contains(it.loggedAtEpochMs) }
        val entry = runCatching {
            NutritionEntry(
                id = existing?.id ?: UUID.randomUUID().toString(),
                loggedAtEpochMs = loggedAt,
                caloriesKcal = caloriesKcal,
                proteinGrams = proteinGrams,
                carbohydratesGrams = carbohydratesGrams,
                fatGrams = fatGrams,
                note = normalizedNote(note),
            )
        }.getOrNull() ?: return
        // The window filter runs on the journal handed to updateJournal, not the snapshot read
        // above, so a same-day entry added in between is also replaced.
        updateJournal(
            { journal ->
                journal.copy(
                    nutritionEntries = (listOf(entry) + journal.nutritionEntries.filterNot { existing -> day.contains(existing.loggedAtEpochMs) })
                        .sortedByDescending { it.loggedAtEpochMs }
                        .take(365),
                )
            },
            "مجموع تغذیه امروز به‌صورت خصوصی روی این دستگاه ذخیره شد.",
        )
    }

    fun deleteNutritionEntry(id: String) {
        updateJournal({ journal -> journal.copy(nutritionEntries = journal.nutritionEntries.filterNot { it.id == id }) }, "ثبت تغذیه حذف شد.")
    }

    fun saveCardioEntry(
        activity: CardioActivity,
        durationMinutes: Int,
        distanceKm: Double?,
        speedKmh: Double?,
        inclinePercent: Double?,
        resistanceLevel: Int?,
        caloriesKcal: Int?,
        note: String?,
    ) {
        val entry = runCatching {
            CardioEntry(
                loggedAtEpochMs = System.currentTimeMillis(),
                activity = activity,
                durationMinutes = durationMinutes,
                distanceKm = distanceKm,
                speedKmh = speedKmh,
                inclinePercent = inclinePercent,
                resistanceLevel = resistanceLevel,
                caloriesKcal = caloriesKcal,
                note = normalizedNote(note),
            )
        }.getOrNull() ?: return
        // The new entry is put in front without sorting, so the 365 cap keeps the first 365 in
        // list order.
        updateJournal(
            { it.copy(cardioEntries = (listOf(entry) + it.cardioEntries).take(365)) },
            "فعالیت کاردیو به سابقه تمرین اضافه شد.",
        )
    }

    fun deleteCardioEntry(id: String) {
        updateJournal({ journal -> journal.copy(cardioEntries = journal.cardioEntries.filterNot { it.id == id }) }, "فعالیت کاردیو حذف شد.")
    }

    private companion object
}
