/*
 * No-argument function object forwarding each call to GymViewModel.closeFoodWater.
 */
package com.torvalia.app.ui

internal class CloseFoodWaterRef(
    private val viewModel: GymViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeFoodWater()
    }
}
