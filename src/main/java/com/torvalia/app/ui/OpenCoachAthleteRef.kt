/*
 * Exposes viewModel.openCoachAthlete as a function taking the athlete id string.
 */
package com.torvalia.app.ui

private class OpenCoachAthleteRef(private val viewModel: GymViewModel) : (String) -> Unit {
    override fun invoke(athleteId: String) = viewModel.openCoachAthlete(athleteId)
}
