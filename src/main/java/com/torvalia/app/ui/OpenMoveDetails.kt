/*
 * Adapts GymViewModel.openMoveDetails into a function that takes the RoutineItem to pass on.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.RoutineItem

private class OpenMoveDetails(private val viewModel: GymViewModel) : (RoutineItem) -> Unit {
    override fun invoke(item: RoutineItem) = viewModel.openMoveDetails(item)
}
