/*
 * Wraps a GymViewModel so that invoking this callback calls its countManualRep.
 */
package com.torvalia.app.ui

private class CountManualRep172(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() { receiver.countManualRep() }
}
