/*
 * Wraps a GymViewModel as a one-String function, forwarding coachId unchanged to
 * openCoachMarketplaceProfile.
 */
package com.torvalia.app.ui

private class OpenCoachMarketplaceProfileRef273(private val receiver: GymViewModel) : Function1<String, Unit> {
    override operator fun invoke(coachId: String) {
        receiver.openCoachMarketplaceProfile(coachId)
    }
}
