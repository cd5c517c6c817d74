/*
 * No-argument function object forwarding each call to GymViewModel.regenerateFoodPlanLocally.
 */
package com.torvalia.app.ui

internal class RegenerateFoodPlanLocallyRef(
    private val viewModel: GymViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.regenerateFoodPlanLocally()
    }
}
