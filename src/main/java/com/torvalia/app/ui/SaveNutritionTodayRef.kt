/*
 * Five-argument function object forwarding a calorie target, three macro gram values and an
 * optional Base64 photo string to GymViewModel.saveNutritionToday.
 */
package com.torvalia.app.ui

internal class SaveNutritionTodayRef(
    private val viewModel: GymViewModel,
) : (Int?, Double?, Double?, Double?, String?) -> Unit {
    override fun invoke(
        targetCalories: Int?,
        currentProteinGrams: Double?,
        currentCarbGrams: Double?,
        currentFatGrams: Double?,
        photoBase64: String?,
    ) {
        // Protein, carbs and fat are all Double?, so only their position keeps them apart when
        // passed on.
        viewModel.saveNutritionToday(targetCalories, currentProteinGrams, currentCarbGrams, currentFatGrams, photoBase64)
    }
}
