/*
 * Wraps a GymViewModel as an (Int) -> Unit that passes each amount to addWater.
 */
package com.torvalia.app.ui

private class AddWaterRef(private val viewModel: GymViewModel) : (Int) -> Unit {
    override fun invoke(amount: Int) {
        viewModel.addWater(amount)
    }
}
