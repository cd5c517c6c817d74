/*
 * A no-argument callback that runs openAccount on the GymViewModel it was built with.
 */
package com.torvalia.app.ui

/* Bound reference to GymViewModel::openAccount. */
internal class OpenAccountRef(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() {
        receiver.openAccount()
    }
}
