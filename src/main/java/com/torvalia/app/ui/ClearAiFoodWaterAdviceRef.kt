/*
 * Wraps a GymViewModel as a () -> Unit that calls clearAiFoodWaterAdvice on invoke.
 */
package com.torvalia.app.ui

private class ClearAiFoodWaterAdviceRef(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearAiFoodWaterAdvice()
    }
}
