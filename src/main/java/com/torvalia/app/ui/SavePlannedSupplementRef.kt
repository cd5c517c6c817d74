/*
 * Wraps a GymViewModel as a function taking a PlannedSupplement and passing it to
 * savePlannedSupplement, returning Unit.
 */
package com.torvalia.app.ui

private class SavePlannedSupplementRef(private val viewModel: GymViewModel) : (com.torvalia.app.model.PlannedSupplement) -> Unit {
    override fun invoke(supplement: com.torvalia.app.model.PlannedSupplement) {
        viewModel.savePlannedSupplement(supplement)
    }
}
