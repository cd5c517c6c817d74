/*
 * Orders planned meals by the declaration order of their slot enum, earliest slot first.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.PlannedMeal
import java.util.Comparator

private class AssistantFoodContextSlotComparator : Comparator<PlannedMeal> { override fun compare(a: PlannedMeal, b: PlannedMeal): Int = compareValues(a.slot.ordinal, b.slot.ordinal) }
