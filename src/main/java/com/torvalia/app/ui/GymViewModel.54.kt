package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.torvalia.app.data.AiAssistantFoodContext
import com.torvalia.app.data.AiAssistantFoodSuggestion
import com.torvalia.app.data.AiAssistantPlannedMeal
import com.torvalia.app.domain.NutritionDayWindow
import com.torvalia.app.model.FoodWaterLog
import com.torvalia.app.model.HealthMeasurementReviewStatus
import com.torvalia.app.model.HealthMeasurementType
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

class GymViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Builds the planning payload from records with CONFIRMED status only, plus journal data
     * tagged CONFIRMED. Each list is capped at its newest 12 rows (50 for today's food times).
     */
    private fun buildConfirmedPlanningContext(state: GymUiState): JSONObject {
        val journal = state.journal
        val foodWaterLog = state.foodWaterLog
        val allHealth = foodWaterLog.healthMeasurements
        val confirmedHealth = allHealth.filter { it.reviewStatus == HealthMeasurementReviewStatus.CONFIRMED }
            .sortedByDescending { it.measuredAtEpochMs }
            .take(12)
        // This counts every health row left out of the payload: unconfirmed rows plus confirmed
        // rows beyond the newest 12. For example, 20 rows with 15 confirmed gives 20 - 12 = 8.
        val unconfirmedHealth = allHealth.size - confirmedHealth.size
        val allLabResults = foodWaterLog.labResults
        val confirmedLabResults = allLabResults.filter { it.reviewStatus == HealthMeasurementReviewStatus.CONFIRMED }
            .sortedByDescending { it.testedAtEpochMs }
            .take(12)
        val unconfirmedLabResults = allLabResults.size - confirmedLabResults.size
        val nowMs = System.currentTimeMillis()
        // The name says UTC, but dayKey and the localHour/localMinute fields use the device's
        // default time zone.
        val utcToday = NutritionDayWindow.containing(nowMs)
        // Day key encoded as year * 1000 + day of year
        val currentEpochDay = Calendar.getInstance().apply { timeInMillis = nowMs }
            .let { it.get(Calendar.YEAR) * 1000L + it.get(Calendar.DAY_OF_YEAR) }
        // Day keys are zero-padded ("%04d-%03d"), so sorting the strings descending is newest
        // first. take(7) keeps the seven most recent days that have any food or water entry, so
        // days with nothing logged are skipped rather than counted.
        val recentDays = (foodWaterLog.foodEntries.map { it.loggedAtEpochMs.dayKey() } +
            foodWaterLog.waterEntries.map { it.loggedAtEpochMs.dayKey() })
            .distinct().sortedDescending().take(7)
        return JSONObject()
            .put("dataStatus", "CONFIRMED_ONLY")
            .put("excludedUnconfirmedHealthRows", unconfirmedHealth)
            .put("excludedUnconfirmedLabRows", unconfirmedLabResults)
            .put("confirmedHealthMeasurements", JSONArray().apply {
                // Each measurement carries every field regardless of type. putNullablePlanning
                // handles the values that may be absent.
                confirmedHealth.forEach { m ->
                    put(JSONObject()
                        .put("id", m.id)
                        .put("type", m.type.stableId)
                        .put("measuredAtEpochMs", m.measuredAtEpochMs)
                        .put("reviewStatus", m.reviewStatus.stableId)
                        .put("source", m.source.stableId)
                        .putNullablePlanning("systolicMmhg", m.systolicMmhg)
                        .putNullablePlanning("diastolicMmhg", m.diastolicMmhg)
                        .putNullablePlanning("pulseBpm", m.pulseBpm)
                        .put("bodyPosition", m.bodyPosition.stableId)
                        .putNullablePlanning("glucoseValue", m.glucoseValue)
                        .put("glucoseUnit", m.glucoseUnit.stableId)
                        .put("glucoseContext", m.glucoseContext.stableId)
                        .putNullablePlanning("weightKg", m.weightKg))
                }
            })
            .put("confirmedLabResults", JSONArray().apply {
                confirmedLabResults.forEach { result ->
                    put(JSONObject()
                        .put("id", result.id)
                        .put("testName", result.testName)
                        .put("value", result.value)
                        .put("unit", result.unit)
                        .put("referenceRange", result.referenceRange)
                        .put("testedAtEpochMs", result.testedAtEpochMs)
                        .put("confidencePercent", result.confidencePercent)
                        .put("reviewStatus", result.reviewStatus.stableId))
                }
            })
            .put("weightTrend", JSONArray().apply {
                journal.bodyWeightEntries
                    .sortedByDescending { it.measuredAtEpochMs }
                    .take(12)
                    .forEach {
                        put(JSONObject().put("measuredAtEpochMs", it.measuredAtEpochMs)
                            .put("weightKg", it.weightKg)
                            .put("source", "body_journal")
                            .put("recordStatus", "CONFIRMED"))
                    }
                // Health-sourced weights are appended after the journal block instead of being
                // merged by time. The array is journal entries newest first, then confirmed health
                // weights newest first, up to 24 rows. Measurements without weightKg are dropped.
                confirmedHealth.filter { it.type == HealthMeasurementType.WEIGHT }
                    .mapNotNull { measurement ->
                        measurement.weightKg?.let { weightKg -> measurement to weightKg }
                    }
                    .forEach { (measurement, weightKg) ->
                        put(JSONObject().put("measuredAtEpochMs", measurement.measuredAtEpochMs)
                            .put("weightKg", weightKg).put("source", measurement.source.stableId)
                            .put("recordStatus", "CONFIRMED"))
                    }
            })
            .put("nutritionTrend", JSONArray().apply {
                journal.nutritionEntries
                    .sortedByDescending { it.loggedAtEpochMs }.take(12).forEach {
                        put(JSONObject().put("loggedAtEpochMs", it.loggedAtEpochMs)
                            .putNullablePlanning("caloriesKcal", it.caloriesKcal)
                            .putNullablePlanning("proteinGrams", it.proteinGrams)
                            .putNullablePlanning("carbohydratesGrams", it.carbohydratesGrams)
                            .putNullablePlanning("fatGrams", it.fatGrams).put("recordStatus", "CONFIRMED"))
                    }
            })
            .put("foodTrend", JSONArray().apply {
                // A day that has only water entries still gets a row, with zero food totals.
                recentDays.forEach { day ->
                    val entries = foodWaterLog.foodEntries.filter { it.loggedAtEpochMs.dayKey() == day }
                    val water = foodWaterLog.waterEntries
                        .filter { it.loggedAtEpochMs.dayKey() == day }
                        .sumOf { it.milliliters }
                    put(JSONObject().put("day", day).put("caloriesKcal", entries.sumOf { it.caloriesKcal })
                        .put("proteinGrams", entries.sumOf { it.proteinGrams })
                        .put("carbohydratesGrams", entries.sumOf { it.carbohydratesGrams })
                        .put("fatGrams", entries.sumOf { it.fatGrams }).put("waterMilliliters", water)
                        .put("recordStatus", "CONFIRMED"))
                }
            })
            .put("mealTiming", JSONObject()
                .put("plannedMeals", JSONArray().apply {
                    // Meals are ordered by slot before the cap, so a slot that sorts late is
                    // dropped first when there are more than 12 meals.
                    foodWaterLog.plannedMeals.sortedBy { it.slot }.take(12)
                        .forEach {
                            put(JSONObject().put("slot", it.slot.stableId).put("name", it.name)
                                .put("portion", it.portion))
                        }
                })
                .put("completedMealIdsToday", JSONArray().apply {
                    // Completions count as today only when completedOnEpochDay equals the year *
                    // 1000 + day-of-year value exactly. take(12) keeps the first 12 in stored
                    // order, with no sorting.
                    foodWaterLog.mealCompletions
                        .filter { it.completedOnEpochDay == currentEpochDay }
                        .take(12)
                        .forEach { completion -> put(completion.planId) }
                })
                .put("loggedFoodTimesToday", JSONArray().apply {
                    foodWaterLog.foodEntries.filter { it.loggedAtEpochMs in utcToday }
                        .sortedBy { it.loggedAtEpochMs }
                        .take(50)
                        .forEach { entry ->
                            val calendar = Calendar.getInstance().apply { timeInMillis = entry.loggedAtEpochMs }
                            // The hour and minute come from the default time zone, while the
                            // filter uses the utcToday window.
                            put(JSONObject()
                                .put("measuredAtEpochMs", entry.loggedAtEpochMs)
                                .put("localHour", calendar.get(Calendar.HOUR_OF_DAY))
                                .put("localMinute", calendar.get(Calendar.MINUTE)))
                        }
                }))
            .put("exerciseRecoveryEvidence", JSONObject()
                // Workouts completed within the last 14 days
                .put("recentWorkoutCount", state.history.count {
                    // 1_209_600_000 ms = 14 * 24 * 60 * 60 * 1000.
                    it.completedAtEpochMs >= nowMs - 1_209_600_000L
                })
                .put("lastWorkoutAtEpochMs", state.history.maxOfOrNull { workout ->
                    workout.completedAtEpochMs } ?: JSONObject.NULL)
                .put("scheduleChangeRequiresConfirmation", true))
    }

    // Local calendar day formatted as year and day of year, e.g. 2024-005
    private fun Long.dayKey(): String {
        // Uses the default time zone, so the same timestamp can map to a different key on another
        // device.
        val calendar = Calendar.getInstance().apply { timeInMillis = this@dayKey }
        return "%04d-%03d".format(
            calendar.get(Calendar.YEAR), calendar.get(Calendar.DAY_OF_YEAR))
    }

    private fun assistantFoodContext(log: FoodWaterLog): AiAssistantFoodContext {
        // Only entries inside this window feed recentEntries, waterMilliliters and
        // todayCreatineGrams.
        val utcToday = NutritionDayWindow.containing(System.currentTimeMillis())
        // Day key encoded as year * 1000 + day of year
        val currentEpochDay = Calendar.getInstance().let {
            // This is the year * 1000 + day-of-year encoding. For example, day 5 of 2024 gives
            // 2024005.
            it.get(Calendar.YEAR) * 1000L + it.get(Calendar.DAY_OF_YEAR) }
        return AiAssistantFoodContext(
            startEpochMs = utcToday.startEpochMs,
            recentEntries = log.foodEntries.filter { it.loggedAtEpochMs in utcToday }.take(50).map {
                AiAssistantFoodSuggestion(it.name, it.serving, it.caloriesKcal,
                    it.proteinGrams, it.carbohydratesGrams, it.fatGrams,
                    it.creatineGrams,
                    it.loggedAtEpochMs, it.catalogFoodId, it.portionGrams,
                    it.mealSlot?.stableId, it.portionConfidence.stableId,
                    it.portionBasis.stableId, it.assumptions,
                    it.source.name,
                    it.fiberGrams,
                    it.sugarGrams,
                    it.saturatedFatGrams,
                    it.cholesterolMilligrams,
                    it.sodiumMilligrams,
                    it.potassiumMilligrams,
                    it.calciumMilligrams,
                    it.ironMilligrams,
                    it.vitaminAMicrograms,
                    it.vitaminCMilligrams,
                    it.vitaminDMicrograms,
                    it.vitaminB12Micrograms)
            },
            waterMilliliters = log.waterEntries
                .filter { it.loggedAtEpochMs in utcToday }
                .sumOf { it.milliliters },
            todayCreatineGrams = log.foodEntries.filter { it.loggedAtEpochMs in utcToday }
                .take(50)
                .sumOf { it.creatineGrams },
            plannedMeals = log.plannedMeals.sortedBy { it.slot }.take(12).map {
                AiAssistantPlannedMeal(it.id, it.slot.stableId, it.name,
                    it.portion, it.portionGrams, it.caloriesKcal, it.proteinGrams,
                    it.carbohydratesGrams, it.fatGrams, it.notes)
            },
            completedMealIdsToday = log.mealCompletions
                .filter { it.completedOnEpochDay == currentEpochDay }
                .map { it.planId }
                .take(12),
        )
    }
}
