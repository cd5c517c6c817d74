package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.torvalia.app.domain.LabReportExtractionState
import com.torvalia.app.model.FoodWaterLog
import com.torvalia.app.model.HealthLabResult
import com.torvalia.app.model.HealthMeasurementReviewStatus
import com.torvalia.app.model.MealCompletion
import com.torvalia.app.model.PlannedMeal
import com.torvalia.app.model.PlannedSupplement
import com.torvalia.app.model.SupplementCompletion
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GymViewModel(application: Application) : AndroidViewModel(application) {
    // Encodes the local calendar day as year * 1000 + day of year.
    private fun mealDayKey(timestamp: Long): Long {
        val day = Calendar.getInstance().apply { timeInMillis = timestamp }
        // For 1 February 2024 this gives 2024 * 1000 + 32 = 2024032. Day of year never exceeds
        // 366, so keys from different years never collide.
        return day.get(Calendar.YEAR) * 1000L + day.get(Calendar.DAY_OF_YEAR)
    }

    private val _uiState = MutableStateFlow(GymUiState())

    fun clearLabReportExtraction() {
        _uiState.update {
            it.copy(labReportExtractionState = LabReportExtractionState.Idle)
        }
    }

    fun saveLabResults(results: List<HealthLabResult>) {
        val cleaned = results.mapNotNull { result ->
            runCatching {
                result.copy(
                    testName = result.testName.trim(),
                    unit = result.unit.trim(),
                    referenceRange = result.referenceRange.trim(),
                    reviewStatus = HealthMeasurementReviewStatus.CONFIRMED,
                )
            }.getOrNull()
        }
        // An empty input list also ends here, and the extraction state is left as it was.
        if (cleaned.isEmpty()) {
            _uiState.update {
                it.copy(foodWaterSaveError = "هیچ نتیجهٔ آزمایش معتبر و تأییدشده‌ای برای ذخیره وجود ندارد.")
            }
            return
        }

        // Incoming results replace stored ones with the same id. The list is then ordered newest
        // first by recordedAtMillis, so the 1000 cap drops the oldest.
        updateFoodWater(
            transform = { log ->
                val cleanedIds = cleaned.map { it.id }.toSet()
                log.copy(
                    labResults = (cleaned + log.labResults.filterNot { it.id in cleanedIds })
                        .sortedByDescending { it.recordedAtMillis }
                        .take(1000),
                )
            },
            notice = "نتایج آزمایش با تأیید شما ذخیره شد و در روزنگار نمایش داده می‌شود.",
        )
        clearLabReportExtraction()
    }

    fun deleteLabResult(id: String) {
        updateFoodWater(
            transform = { log ->
                log.copy(labResults = log.labResults.filterNot { it.id == id })
            },
            notice = "نتیجهٔ آزمایش حذف شد.",
        )
    }

    fun deleteHealthMeasurement(id: String) {
        updateFoodWater(
            transform = { log ->
                log.copy(healthMeasurements = log.healthMeasurements.filterNot { it.id == id })
            },
            notice = "دادهٔ سلامت حذف شد.",
        )
    }

    fun toggleMealCompletion(planId: String, completed: Boolean) {
        val now = System.currentTimeMillis()
        // Read once, outside the transform, so the stored day key and timestamp describe the same
        // moment.
        val key = mealDayKey(now)
        updateFoodWater(
            transform = { log ->
                val withoutToday = log.mealCompletions.filterNot {
                    // Today's entry for this plan is dropped first, so a plan has at most one
                    // completion per day, and unchecking just leaves it out.
                    it.planId == planId && it.completedOnEpochDay == key
                }
                val next = if (completed)
                    withoutToday + MealCompletion(planId, key, now)
                else withoutToday
                log.copy(mealCompletions = next.takeLast(1000))
            },
            notice = if (completed)
                "وعده به‌عنوان انجام‌شده ثبت شد." else "وضعیت وعده بازگردانده شد.",
        )
    }

    fun savePlannedMeal(meal: PlannedMeal) {
        val cleaned = runCatching {
            meal.copy(
                id = meal.id.trim().ifBlank { UUID.randomUUID().toString() },
                name = meal.name.trim(),
                portion = meal.portion.trim(),
                notes = meal.notes.trim(),
            )
        }.getOrElse {
            _uiState.update {
                it.copy(foodWaterSaveError = "اطلاعات وعده معتبر نیست؛ نام و مقدار را بررسی کنید.")
            }
            return
        }
        // Read before the update so the notice can tell an edit from an addition.
        val isExisting = _uiState.value.foodWaterLog.plannedMeals.any { it.id == cleaned.id }
        updateFoodWater(
            transform = { log ->
                val withoutExisting = log.plannedMeals.filterNot { it.id == cleaned.id }
                log.copy(
                    plannedMeals = (listOf(cleaned) + withoutExisting)
                        .take(1000),
                )
            },
            notice = if (isExisting) "برنامه وعده ویرایش شد." else "وعده به برنامه امروز اضافه شد.",
        )
    }

    fun deletePlannedMeal(planId: String) {
        // The plan's completions are removed with it, so none point at a missing meal.
        updateFoodWater(
            transform = { log ->
                log.copy(
                    plannedMeals = log.plannedMeals.filterNot { it.id == planId },
                    mealCompletions = log.mealCompletions.filterNot { it.planId == planId },
                )
            },
            notice = "وعده از برنامه حذف شد.",
        )
    }

    fun toggleSupplementCompletion(planId: String, completed: Boolean) {
        val now = System.currentTimeMillis()
        val key = mealDayKey(now)
        updateFoodWater(
            transform = { log ->
                val withoutToday = log.supplementCompletions.filterNot {
                    // Same one-per-day rule as meal completions.
                    it.planId == planId && it.completedOnEpochDay == key
                }
                val next = if (completed)
                    withoutToday + SupplementCompletion(planId, key, now)
                else withoutToday
                log.copy(supplementCompletions = next.takeLast(1000))
            },
            notice = if (completed)
                "مکمل به‌عنوان مصرف‌شده ثبت شد." else "وضعیت مکمل بازگردانده شد.",
        )
    }

    fun savePlannedSupplement(supplement: PlannedSupplement) {
        val cleaned = runCatching {
            supplement.copy(
                id = supplement.id.trim().ifBlank { UUID.randomUUID().toString() },
                name = supplement.name.trim(),
                unit = supplement.unit.trim(),
                timeOfDay = supplement.timeOfDay.trim(),
                notes = supplement.notes.trim(),
            )
        }.getOrElse {
            _uiState.update {
                it.copy(foodWaterSaveError = "اطلاعات مکمل معتبر نیست؛ مقدار، واحد و زمان را بررسی کنید.")
            }
            return
        }
        val isExisting = _uiState.value.foodWaterLog.plannedSupplements.any { it.id == cleaned.id }
        updateFoodWater(
            transform = { log ->
                val withoutExisting = log.plannedSupplements.filterNot { it.id == cleaned.id }
                log.copy(
                    plannedSupplements = (listOf(cleaned) + withoutExisting)
                        .take(1000),
                )
            },
            notice = if (isExisting) "برنامه مکمل ویرایش شد." else "مکمل به برنامه اضافه شد.",
        )
    }

    fun deletePlannedSupplement(planId: String) {
        // The plan's completions are removed with it, as with meals.
        updateFoodWater(
            transform = { log ->
                log.copy(
                    plannedSupplements = log.plannedSupplements.filterNot { it.id == planId },
                    supplementCompletions = log.supplementCompletions.filterNot { it.planId == planId },
                )
            },
            notice = "مکمل از برنامه حذف شد.",
        )
    }

    private companion object
}
