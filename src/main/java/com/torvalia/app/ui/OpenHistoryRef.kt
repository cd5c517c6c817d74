/*
 * Invoking it with no arguments runs openHistory on the stored GymViewModel.
 */
package com.torvalia.app.ui

/* Bound reference to GymViewModel::openHistory. */
internal class OpenHistoryRef(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() {
        receiver.openHistory()
    }
}
