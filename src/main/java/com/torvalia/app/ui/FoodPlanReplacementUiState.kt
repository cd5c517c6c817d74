/*
 * Immutable state for generating a replacement weekly food plan preview.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WeeklyFoodPlan

data class FoodPlanReplacementUiState(
    val isGenerating: Boolean = false,
    val preview: WeeklyFoodPlan? = null,
    val errorMessage: String? = null,
)
