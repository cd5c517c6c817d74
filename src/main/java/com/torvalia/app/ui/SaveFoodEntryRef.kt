/*
 * Wraps a GymViewModel as a function that hands each FoodLogEntryInput to saveFoodEntry and
 * returns Unit.
 */
package com.torvalia.app.ui

private class SaveFoodEntryRef(private val viewModel: GymViewModel) : (com.torvalia.app.model.FoodLogEntryInput) -> Unit {
    override fun invoke(input: com.torvalia.app.model.FoodLogEntryInput) {
        viewModel.saveFoodEntry(input)
    }
}
