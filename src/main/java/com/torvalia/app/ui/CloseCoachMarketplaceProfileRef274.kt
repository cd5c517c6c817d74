/*
 * Wraps a GymViewModel as a no-argument function calling closeCoachMarketplaceProfile on it.
 */
package com.torvalia.app.ui

private class CloseCoachMarketplaceProfileRef274(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.closeCoachMarketplaceProfile()
    }
}
