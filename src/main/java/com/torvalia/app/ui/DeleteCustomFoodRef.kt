/*
 * Wraps a GymViewModel as a (String) -> Unit that passes each id to deleteCustomFood.
 */
package com.torvalia.app.ui

private class DeleteCustomFoodRef(private val viewModel: GymViewModel) : (String) -> Unit {
    override fun invoke(id: String) {
        viewModel.deleteCustomFood(id)
    }
}
