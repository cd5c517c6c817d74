/*
 * No-argument function object forwarding each call to GymViewModel.clearJournalNotice.
 */
package com.torvalia.app.ui

internal class ClearJournalNoticeRef(
    private val viewModel: GymViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearJournalNotice()
    }
}
