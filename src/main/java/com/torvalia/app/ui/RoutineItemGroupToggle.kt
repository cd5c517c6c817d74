/*
 * Builds a handler that toggles the item's id in the selection and assigns a new set, so the state
 * registers the change.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState
import com.torvalia.app.model.RoutineItem

@Suppress("UNUSED_PARAMETER")
private fun RoutineItemGroupToggle(
    groupSelection: MutableState<Set<String>>,
    item: RoutineItem,
): () -> Unit = {
    groupSelection.value =
        if (item.id in groupSelection.value) {
            // For example, {a, b} toggled on a gives {b}.
            groupSelection.value - item.id
        } else {
            groupSelection.value + item.id
        }
}
