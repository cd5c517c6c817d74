/*
 * Packs finishSummary on one GymViewModel into a () -> Unit that can be passed as a value.
 */
package com.torvalia.app.ui

/* Bound reference to GymViewModel::finishSummary. */
internal class FinishSummaryRef(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() {
        receiver.finishSummary()
    }
}
