/*
 * Wraps a GymViewModel as a function that hands each CustomFood to saveCustomFood and returns
 * Unit.
 */
package com.torvalia.app.ui

private class SaveCustomFoodRef(private val viewModel: GymViewModel) : (com.torvalia.app.model.CustomFood) -> Unit {
    override fun invoke(food: com.torvalia.app.model.CustomFood) {
        viewModel.saveCustomFood(food)
    }
}
