/*
 * Wraps a GymViewModel as a no-argument function that calls refreshCoachMarketplace.
 */
package com.torvalia.app.ui

private class RefreshCoachMarketplaceRef271(private val receiver: GymViewModel) : Function0<Unit> {
    override operator fun invoke() {
        receiver.refreshCoachMarketplace()
    }
}
