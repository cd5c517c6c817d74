/*
 * A no-argument callable that forwards each invocation to the view model's
 * backFromProfileOnboarding.
 */
package com.torvalia.app.ui

class BackFromProfileOnboarding(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.backFromProfileOnboarding()
    }
}
