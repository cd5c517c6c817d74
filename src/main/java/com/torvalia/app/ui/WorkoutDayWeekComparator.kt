/*
 * Sorts workout days by position in iranWeekOrder; days missing from it get -1 and sort first.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.WorkoutDay

private class WorkoutDayWeekComparator : Comparator<WorkoutDay> {
    override fun compare(o1: WorkoutDay, o2: WorkoutDay): Int =
        compareValues(
            iranWeekOrder.indexOf(o1),
            iranWeekOrder.indexOf(o2),
        )
}
