/*
 * Wraps a GymViewModel as a function that hands each PlannedMeal to savePlannedMeal and returns
 * Unit.
 */
package com.torvalia.app.ui

private class SavePlannedMealRef(private val viewModel: GymViewModel) : (com.torvalia.app.model.PlannedMeal) -> Unit {
    override fun invoke(meal: com.torvalia.app.model.PlannedMeal) {
        viewModel.savePlannedMeal(meal)
    }
}
