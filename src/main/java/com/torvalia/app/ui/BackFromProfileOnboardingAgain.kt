/*
 * A no-argument callable that calls the same backFromProfileOnboarding as
 * BackFromProfileOnboarding does.
 */
package com.torvalia.app.ui

class BackFromProfileOnboardingAgain(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.backFromProfileOnboarding()
    }
}
