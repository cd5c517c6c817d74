/*
 * Wraps a GymViewModel as a one-String function passing coachId to chooseMarketplaceCoach.
 */
package com.torvalia.app.ui

private class ChooseMarketplaceCoachRef275(private val receiver: GymViewModel) : Function1<String, Unit> {
    override operator fun invoke(coachId: String) {
        receiver.chooseMarketplaceCoach(coachId)
    }
}
