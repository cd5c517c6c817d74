/*
 * Wraps a GymViewModel as a (String) -> Unit passing each id to deletePlannedSupplement.
 */
package com.torvalia.app.ui

private class DeletePlannedSupplementRef(private val viewModel: GymViewModel) : (String) -> Unit {
    override fun invoke(id: String) {
        viewModel.deletePlannedSupplement(id)
    }
}
