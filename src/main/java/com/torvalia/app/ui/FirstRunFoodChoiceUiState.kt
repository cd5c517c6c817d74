/*
 * Holds first-run food choice state: AI plan generation with its response or error, the chosen
 * style, and a local preview with its own progress and error.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.AiFoodPlanResponse
import com.torvalia.app.model.FoodPlanStyle
import com.torvalia.app.model.WeeklyFoodPlan

data class FirstRunFoodChoiceUiState(
    val isConfigured: Boolean = false,
    val isGenerating: Boolean = false,
    val response: AiFoodPlanResponse? = null,
    val errorMessage: String? = null,
    val selectedStyle: FoodPlanStyle? = null,
    val isGeneratingLocal: Boolean = false,
    val localPreview: WeeklyFoodPlan? = null,
    val localPreviewErrorMessage: String? = null
)
