/*
 * Orders planned meals by the declaration order of the slot enum, so reordering the enum constants
 * changes how meals sort.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.PlannedMeal

private class PlannedMealSlotComparator : Comparator<PlannedMeal> {
    override fun compare(a: PlannedMeal, b: PlannedMeal): Int =
        a.slot.ordinal.compareTo(b.slot.ordinal)
}
