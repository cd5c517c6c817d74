/*
 * Orders planned meals by their slot enum's ordinal, so earlier-declared slots sort first.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.PlannedMeal
import java.util.Comparator

private class ConfirmedPlanningContextSlotComparator : Comparator<PlannedMeal> { override fun compare(a: PlannedMeal, b: PlannedMeal): Int = compareValues(a.slot.ordinal, b.slot.ordinal) }
