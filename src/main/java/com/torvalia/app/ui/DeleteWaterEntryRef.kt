/*
 * Wraps a GymViewModel as a (String) -> Unit that passes each id to deleteWaterEntry.
 */
package com.torvalia.app.ui

private class DeleteWaterEntryRef(private val viewModel: GymViewModel) : (String) -> Unit {
    override fun invoke(id: String) {
        viewModel.deleteWaterEntry(id)
    }
}
