/*
 * A no-argument function object that calls closeHistory on its stored GymViewModel.
 */
package com.torvalia.app.ui

/* Bound reference to GymViewModel::closeHistory. */
internal class CloseHistoryRef(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() {
        receiver.closeHistory()
    }
}
