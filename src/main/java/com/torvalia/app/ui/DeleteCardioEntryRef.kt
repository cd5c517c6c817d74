/*
 * Function object passing an entry id string to GymViewModel.deleteCardioEntry.
 */
package com.torvalia.app.ui

internal class DeleteCardioEntryRef(
    private val viewModel: GymViewModel,
) : (String) -> Unit {
    override fun invoke(entryId: String) {
        viewModel.deleteCardioEntry(entryId)
    }
}
