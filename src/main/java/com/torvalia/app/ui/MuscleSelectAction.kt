/*
 * Click handler that selects a muscle from a search result by writing four Compose states: the
 * node's stable id, its broad group, the result's highlighted source group, and an open flag set
 * to true.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.MutableState
import com.torvalia.app.model.MuscleGroup
import com.torvalia.app.model.MuscleHierarchyNode
import com.torvalia.app.model.MuscleSearchResult

private class MuscleSelectAction(
    private val node: MuscleHierarchyNode,
    private val result: MuscleSearchResult,
    private val selectedProfileIdState: MutableState<String>,
    private val selectedMuscleState: MutableState<MuscleGroup?>,
    private val selectedModelGroupState: MutableState<String>,
    private val selectedModelOpenState: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Each call overwrites all four states, so nothing from an earlier selection is left behind.
     */
    override fun invoke() {
        selectedProfileIdState.value = node.stableId
        selectedMuscleState.value = node.broadGroup
        selectedModelGroupState.value = result.highlightedSourceGroup
        selectedModelOpenState.value = true
    }
}
