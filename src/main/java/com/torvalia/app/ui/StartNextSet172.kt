/*
 * No-argument callback whose every invocation calls startNextSet on the held GymViewModel.
 */
package com.torvalia.app.ui

private class StartNextSet172(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() { receiver.startNextSet() }
}
