/*
 * Orders nutrition entries newest first for planning context, comparing b's logged time against
 * a's.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.NutritionEntry
import java.util.Comparator

private class ConfirmedPlanningContextNutritionComparator : Comparator<NutritionEntry> { override fun compare(a: NutritionEntry, b: NutritionEntry): Int = compareValues(b.loggedAtEpochMs, a.loggedAtEpochMs) }
