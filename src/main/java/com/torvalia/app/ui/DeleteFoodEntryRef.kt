/*
 * Wraps a GymViewModel as a (String) -> Unit that passes each id to deleteFoodEntry.
 */
package com.torvalia.app.ui

private class DeleteFoodEntryRef(private val viewModel: GymViewModel) : (String) -> Unit {
    override fun invoke(id: String) {
        viewModel.deleteFoodEntry(id)
    }
}
