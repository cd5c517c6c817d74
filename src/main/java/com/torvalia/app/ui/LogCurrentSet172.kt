/*
 * No-argument callback that forwards each invocation to GymViewModel.logCurrentSet.
 */
package com.torvalia.app.ui

private class LogCurrentSet172(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() { receiver.logCurrentSet() }
}
