/*
 * Wraps a GymViewModel as a (String) -> Unit that passes each id to logCustomFood.
 */
package com.torvalia.app.ui

private class LogCustomFoodRef(private val viewModel: GymViewModel) : (String) -> Unit {
    override fun invoke(id: String) {
        viewModel.logCustomFood(id)
    }
}
