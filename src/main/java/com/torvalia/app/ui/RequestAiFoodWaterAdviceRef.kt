/*
 * Wraps a GymViewModel as a () -> Unit that calls requestAiFoodWaterAdvice on invoke.
 */
package com.torvalia.app.ui

private class RequestAiFoodWaterAdviceRef(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.requestAiFoodWaterAdvice()
    }
}
