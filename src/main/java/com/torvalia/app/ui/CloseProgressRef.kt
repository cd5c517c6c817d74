/*
 * Lets closeProgress be passed around as a plain () -> Unit tied to one GymViewModel.
 */
package com.torvalia.app.ui

/* Bound reference to GymViewModel::closeProgress. */
internal class CloseProgressRef(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() {
        receiver.closeProgress()
    }
}
