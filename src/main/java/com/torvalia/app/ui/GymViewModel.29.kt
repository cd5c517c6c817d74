package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.model.FoodPlanSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val _uiState = MutableStateFlow(GymUiState())

    private companion object

    fun generateFirstRunLocalFoodPlan() {
        val style = _uiState.value.firstRunFoodChoice.selectedStyle
        if (style == null) {
            _uiState.update {
                it.copy(
                    firstRunFoodChoice = it.firstRunFoodChoice.copy(
                        errorMessage = "ابتدا یک سبک غذایی انتخاب کنید.",
                    ),
                )
            }
            return
        }
        // Only one local build runs at a time. A missing style is reported first, even while a
        // build is running.
        if (_uiState.value.firstRunFoodChoice.isGeneratingLocal) return

        // Clearing the old preview means confirmFirstRunLocalFoodPlan finds nothing to confirm
        // until this run finishes.
        _uiState.update {
            it.copy(
                firstRunFoodChoice = it.firstRunFoodChoice.copy(
                    isGeneratingLocal = true,
                    localPreview = null,
                    errorMessage = null,
                ),
            )
        }

        viewModelScope.launch {
            val result = runCatching {
                // The plan is built off the main thread. Any exception it throws is captured in
                // result rather than propagated.
                withContext(Dispatchers.Default) {
                    buildLocalFoodPlan(
                        getApplication<Application>().applicationContext,
                        style,
                    )
                }
            }
            _uiState.update { current ->
                // The result is dropped if another style was picked in the meantime.
                if (current.firstRunFoodChoice.selectedStyle != style) {
                    current
                } else {
                    val preview = result.getOrNull()
                    // A failure whose exception has no message still gets the fixed fallback text.
                    // On success the error is null.
                    val error = result.exceptionOrNull()?.message
                        ?: if (result.isFailure) "برنامه غذایی محلی آماده نشد؛ دوباره تلاش کنید." else null
                    current.copy(
                        firstRunFoodChoice = current.firstRunFoodChoice.copy(
                            isGeneratingLocal = false,
                            localPreview = preview,
                            errorMessage = error,
                        ),
                    )
                }
            }
        }
    }

    fun confirmFirstRunLocalFoodPlan() {
        val preview = _uiState.value.firstRunFoodChoice.localPreview
        // Only a preview built locally can be confirmed. A null preview or one from another source
        // is ignored.
        if (preview == null || preview.source != FoodPlanSource.LOCAL_DYNAMIC) return
        completeFirstRunFoodSelection(preview)
    }

    fun regenerateFoodPlanLocally() {
        val current = _uiState.value
        val oldPlan = current.weeklyFoodPlan ?: return
        // A plan that is not stale is left as it is.
        if (!current.isWeeklyFoodPlanStale()) return
        val style = oldPlan.generationMetadata?.style
        if (style == null) {
            _uiState.update {
                it.copy(foodPlanReplacement = it.foodPlanReplacement.copy(
                    errorMessage = "این برنامه متادیتای لازم برای بازسازی محلی را ندارد.",
                ))
            }
            return
        }
        if (current.foodPlanReplacement.isGenerating) return

        // The id is captured now so the result can be matched against whatever plan is shown when
        // it arrives.
        val previousPlanId = oldPlan.id
        // This replaces the whole replacement state, which drops any earlier new plan or error.
        _uiState.update { it.copy(foodPlanReplacement = FoodPlanReplacementUiState(isGenerating = true)) }

        viewModelScope.launch {
            val result = runCatching {
                withContext(Dispatchers.Default) {
                    buildLocalFoodPlan(
                        getApplication<Application>().applicationContext,
                        style,
                    )
                }
            }
            _uiState.update { latest ->
                // The result only applies while the same saved plan is still shown.
                if (latest.weeklyFoodPlan?.id != previousPlanId) {
                    latest
                } else {
                    val plan = result.getOrNull()
                    latest.copy(
                        foodPlanReplacement = FoodPlanReplacementUiState(
                            newPlan = plan,
                            errorMessage = result.exceptionOrNull()?.message
                                ?: if (result.isFailure) "بازسازی محلی برنامه غذایی انجام نشد؛ برنامه قبلی حفظ شد." else null,
                        ),
                    )
                }
            }
        }
    }

}
