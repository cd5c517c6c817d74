/*
 * Builds a handler that opens details for the given routine item, unchanged.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.RoutineItem

@Suppress("UNUSED_PARAMETER")
private fun RoutineItemDetailsAction(
    item: RoutineItem,
    onOpenMoveDetails: (RoutineItem) -> Unit,
): () -> Unit = { onOpenMoveDetails(item) }
