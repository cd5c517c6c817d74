/*
 * Wraps a GymViewModel as a (String) -> Unit that passes each id to deletePlannedMeal.
 */
package com.torvalia.app.ui

private class DeletePlannedMealRef(private val viewModel: GymViewModel) : (String) -> Unit {
    override fun invoke(id: String) {
        viewModel.deletePlannedMeal(id)
    }
}
