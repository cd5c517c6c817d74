package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.AiLabReportClient
import com.torvalia.app.domain.AiNutritionEstimate
import com.torvalia.app.domain.LabReportExtractionState
import com.torvalia.app.model.CustomFood
import com.torvalia.app.model.FoodEntrySource
import com.torvalia.app.model.FoodLogEntry
import com.torvalia.app.model.HealthMeasurement
import com.torvalia.app.model.HealthMeasurementReviewStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GymViewModel(
    application: Application,
    private val storage: ProfileStorage = RoomProfileStorage(application),
    private val authRepository: AuthRepository = FirebaseAuthRepository(),
    private val authOperationStore: AuthOperationStore = AuthOperationStore(application),
    private val accountRepository: AccountRepository = FirebaseAccountRepository(application),
    private val selfieProcessor: AiSelfieProcessor = MlKitAiSelfieProcessor(),
    private val aiAnalysisClient: AiAnalysisClient = createAiAnalysisClient(application),
    private val aiNutritionClient: AiNutritionClient = createAiNutritionClient(application),
    private val aiLabReportClient: AiLabReportClient = createAiLabReportClient(application),
    private val notificationScheduler: WorkoutNotificationScheduler = AndroidWorkoutNotificationScheduler(application),
) : AndroidViewModel(application) {
    /**
     * A null asset listing becomes empty. Only .ttf/.otf files are kept, matched
     * case-insensitively, up to 80.
     */
    private val _uiState = MutableStateFlow(
        GymUiState(
            authRepositoryConfigured = authRepository.isConfigured,
            backendConfigured = accountRepository.isConfigured,
            restSystemFonts = appContext.assets.list("fonts")
                .orEmpty()
                .filter { it.endsWith(".ttf", ignoreCase = true) || it.endsWith(".otf", ignoreCase = true) }
                .take(80),
        ),
    )

    fun saveCustomFood(food: CustomFood) {
        // If building the cleaned copy throws, the save is abandoned without any message.
        val clean = runCatching {
            food.copy(
                id = food.id.trim().ifBlank { java.util.UUID.randomUUID().toString() },
                name = food.name.trim(),
                serving = food.serving.trim(),
                ingredients = food.ingredients.trim(),
                recipeSteps = food.recipeSteps.trim(),
                allergens = food.allergens.trim(),
                tags = food.tags.map { it.trim() }.filter { it.isNotBlank() }.take(8),
            )
        }.getOrElse { return }
        // The saved food goes first and replaces any entry with the same id; a blank id becomes a
        // fresh UUID and so never replaces one. Only the first 200 are kept, so the oldest-listed
        // foods fall off.
        updateFoodWater({ log -> log.copy(customFoods = (listOf(clean) + log.customFoods.filterNot { it.id == clean.id }).take(200)) }, "غذای سفارشی در کتابخانه ذخیره شد.")
    }

    fun deleteCustomFood(id: String) {
        updateFoodWater({ log -> log.copy(customFoods = log.customFoods.filterNot { it.id == id }) }, "غذای سفارشی حذف شد.")
    }

    fun logCustomFood(id: String) {
        // An unknown id does nothing.
        val food = _uiState.value.foodWaterLog.customFoods.firstOrNull { it.id == id } ?: return
        saveFoodEntry(food.toInput())
    }

    fun saveAiNutritionFoods(estimate: AiNutritionEstimate) {
        val stamp = System.currentTimeMillis()
        val entries = estimate.items.map { item ->
            FoodLogEntry(
                createdAtMillis = stamp,
                name = item.name,
                serving = item.serving,
                calories = item.caloriesKcal,
                protein = item.proteinGrams,
                carbs = item.carbohydratesGrams,
                fat = item.fatGrams,
                creatine = item.creatineGrams,
                source = FoodEntrySource.AI_ESTIMATE,
            )
        }
        // All items share one timestamp. New entries go first, and the 1,000 cap drops the oldest.
        updateFoodWater({ log -> log.copy(foodEntries = (entries + log.foodEntries).take(1_000)) }, "غذاهای بررسی‌شده به جدول امروز افزوده شدند.")
        clearAiNutritionEstimate()
    }

    fun deleteFoodEntry(id: String) {
        updateFoodWater({ log -> log.copy(foodEntries = log.foodEntries.filterNot { it.id == id }) }, "غذا از جدول حذف شد.")
    }

    fun saveHealthMeasurement(measurement: HealthMeasurement) {
        saveHealthMeasurements(listOf(measurement))
    }

    fun saveHealthMeasurements(measurements: List<HealthMeasurement>) {
        // Each measurement whose copy throws is dropped on its own, and the rest are still saved.
        // Every kept one is marked CONFIRMED.
        val cleanMeasurements = measurements.mapNotNull { measurement ->
            runCatching {
                measurement.copy(
                    customName = measurement.customName.trim(),
                    customUnit = measurement.customUnit.trim(),
                    note = measurement.note.trim(),
                    reviewStatus = HealthMeasurementReviewStatus.CONFIRMED,
                )
            }.getOrNull()
        }
        // The error shows only when every measurement was dropped.
        if (cleanMeasurements.isEmpty()) {
            _uiState.update { it.copy(inlineError = "داده\u0654 سلامت معتبر نیست؛ مقدارها را بررسی کنید.") }
            return
        }
        updateFoodWater({ log ->
            val incomingIds = cleanMeasurements.map { it.id }.toHashSet()
            val retainedExisting = log.healthMeasurements.filterNot { existing -> existing.id in incomingIds }
            // Incoming ids replace existing ones. Sorting by measuredAtMillis before the 1,000 cap
            // drops the oldest readings, even ones just saved.
            log.copy(healthMeasurements = (cleanMeasurements + retainedExisting).sortedByDescending { it.measuredAtMillis }.take(1_000))
        }, "داده\u0654 سلامت با تأیید شما ذخیره شد و در روزنگار نمایش داده می‌شود.")
    }

    fun requestLabReportExtraction(images: List<String>) {
        val current = _uiState.value
        // Repeat calls while a request is Loading, or from another screen, are ignored.
        if (current.screen != AppScreen.FOOD_WATER || current.labReportExtraction is LabReportExtractionState.Loading) return
        if (!requirePositiveCreditForAi()) {
            _uiState.update { it.copy(labReportExtraction = LabReportExtractionState.Unavailable) }
        } else if (!current.settings.aiFeaturesEnabled || !hasAiEntitlement() || !aiLabReportClient.isConfigured) {
            _uiState.update { it.copy(labReportExtraction = LabReportExtractionState.Unavailable) }
        } else {
            // Images past the sixth are ignored. The empty check is made after the cap.
            val clean = images.take(6)
            if (clean.isEmpty()) {
                _uiState.update { it.copy(labReportExtraction = LabReportExtractionState.Failed("یک عکس یا صفحه\u0654 PDF برای بررسی انتخاب کنید.")) }
                return
            }
            // Setting Loading before launching makes the guard above block duplicate requests.
            _uiState.update { it.copy(labReportExtraction = LabReportExtractionState.Loading) }
            viewModelScope.launch {
                val result = runCatching { withContext(Dispatchers.IO) { labReportExtractionResult(this@GymViewModel, clean) } }
                // The result is dropped if the user left the screen or the request is no longer pending.
                _uiState.update { state ->
                    if (state.screen != AppScreen.FOOD_WATER || state.labReportExtraction !is LabReportExtractionState.Loading) state else result.fold(
                        onSuccess = { state.copy(labReportExtraction = LabReportExtractionState.Ready(it)) },
                        onFailure = { state.copy(labReportExtraction = LabReportExtractionState.Failed(userVisibleAiMessage(it, "استخراج گزارش آزمایش موقتاً در دسترس نیست."))) },
                    )
                }
                // Credit is refreshed even when the result failed or was discarded.
                refreshAccountCreditAfterAi()
            }
        }
    }

}
