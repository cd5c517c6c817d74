/*
 * Forwards an existing RoutineItem, as captured and without rebuilding it, to onOpenMoveDetails.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.RoutineItem

private class OpenMoveDetailsAction(
    private val onOpenMoveDetails: (RoutineItem) -> Unit,
    private val item: RoutineItem,
) : () -> Unit {
    override fun invoke() {
        onOpenMoveDetails(item)
    }
}
