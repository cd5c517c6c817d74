/*
 * Exposes viewModel.closeCoachAthlete as a no-argument function value for callbacks.
 */
package com.torvalia.app.ui

private class CloseCoachAthleteRef(private val viewModel: GymViewModel) : () -> Unit {
    override fun invoke() = viewModel.closeCoachAthlete()
}
