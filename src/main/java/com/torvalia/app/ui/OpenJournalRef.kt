/*
 * A () -> Unit wrapper whose invoke calls openJournal on one GymViewModel.
 */
package com.torvalia.app.ui

/* Bound reference to GymViewModel::openJournal. */
internal class OpenJournalRef(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() {
        receiver.openJournal()
    }
}
