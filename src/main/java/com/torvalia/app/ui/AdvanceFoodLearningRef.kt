/*
 * No-argument function object forwarding each call to GymViewModel.advanceFoodLearning.
 */
package com.torvalia.app.ui

internal class AdvanceFoodLearningRef(
    private val viewModel: GymViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.advanceFoodLearning()
    }
}
