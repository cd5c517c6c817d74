/*
 * No-argument function object forwarding each call to GymViewModel.restartFoodLearning.
 */
package com.torvalia.app.ui

internal class RestartFoodLearningRef(
    private val viewModel: GymViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.restartFoodLearning()
    }
}
