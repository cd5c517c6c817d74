/*
 * Invoking this function object runs closeJournal on the GymViewModel given at construction.
 */
package com.torvalia.app.ui

/* Bound reference to GymViewModel::closeJournal. */
internal class CloseJournalRef(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() {
        receiver.closeJournal()
    }
}
