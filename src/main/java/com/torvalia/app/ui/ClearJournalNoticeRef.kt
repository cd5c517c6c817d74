/*
 * Holds a fixed GymViewModel and, when invoked with no arguments, calls its clearJournalNotice.
 */
package com.torvalia.app.ui

/* Bound reference to GymViewModel::clearJournalNotice. */
internal class ClearJournalNoticeRef(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() {
        receiver.clearJournalNotice()
    }
}
