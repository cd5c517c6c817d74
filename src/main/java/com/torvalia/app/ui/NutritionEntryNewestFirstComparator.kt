/*
 * Sorts nutrition entries newest first by comparing b's loggedAtEpochMs with a's.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.NutritionEntry

private class NutritionEntryNewestFirstComparator : Comparator<NutritionEntry> {
    override fun compare(a: NutritionEntry, b: NutritionEntry): Int {
        return b.loggedAtEpochMs.compareTo(a.loggedAtEpochMs)
    }
}
