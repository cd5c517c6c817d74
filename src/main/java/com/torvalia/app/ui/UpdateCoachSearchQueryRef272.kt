/*
 * Wraps a GymViewModel as a one-String function forwarding each query to updateCoachSearchQuery.
 */
package com.torvalia.app.ui

private class UpdateCoachSearchQueryRef272(private val receiver: GymViewModel) : Function1<String, Unit> {
    override operator fun invoke(query: String) {
        receiver.updateCoachSearchQuery(query)
    }
}
