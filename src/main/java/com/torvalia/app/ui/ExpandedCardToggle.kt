/*
 * Flips one card's expanded flag in the shared snapshot map.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.snapshots.SnapshotStateMap

private class ExpandedCardToggle(
    private val expandedSpecialistCards: SnapshotStateMap<String, Boolean>
) : (String) -> Unit {
    @Suppress("unused")
    override fun invoke(cardId: String) {
        // An absent key reads as collapsed, so the first toggle stores true.
        expandedSpecialistCards[cardId] = !(expandedSpecialistCards[cardId] == true)
    }
}
