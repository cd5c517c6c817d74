/*
 * Orders nutrition entries newest first; reversed arguments put larger logged timestamps ahead of
 * smaller ones.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.NutritionEntry
import java.util.Comparator

private class AssistantToolContextNutritionComparator : Comparator<NutritionEntry> { override fun compare(a: NutritionEntry, b: NutritionEntry): Int = compareValues(b.loggedAtEpochMs, a.loggedAtEpochMs) }
