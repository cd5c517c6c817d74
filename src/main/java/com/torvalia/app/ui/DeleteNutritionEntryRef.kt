/*
 * Function object passing an entry id string to GymViewModel.deleteNutritionEntry.
 */
package com.torvalia.app.ui

internal class DeleteNutritionEntryRef(
    private val viewModel: GymViewModel,
) : (String) -> Unit {
    override fun invoke(entryId: String) {
        viewModel.deleteNutritionEntry(entryId)
    }
}
