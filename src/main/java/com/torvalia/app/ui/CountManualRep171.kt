/*
 * Each call of this no-argument callback runs countManualRep on the GymViewModel.
 */
package com.torvalia.app.ui

private class CountManualRep171(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() { receiver.countManualRep() }
}
