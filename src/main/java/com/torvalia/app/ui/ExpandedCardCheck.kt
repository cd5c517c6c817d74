/*
 * Reports whether a card id is expanded in the shared snapshot map; a missing key counts as
 * collapsed.
 */
package com.torvalia.app.ui

import androidx.compose.runtime.snapshots.SnapshotStateMap

private class ExpandedCardCheck(
    private val expandedSpecialistCards: SnapshotStateMap<String, Boolean>
) : (String) -> Boolean {
    @Suppress("unused")
    override fun invoke(cardId: String): Boolean = expandedSpecialistCards[cardId] == true
}
