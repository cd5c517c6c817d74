/*
 * Bundles a weekly program with display metadata and derives two counts from it on each access
 * rather than storing them.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.WeeklyProgram

data class FreeWorkoutPlan(
    val id: String,
    val title: String,
    val description: String,
    val difficulty: String,
    val program: WeeklyProgram,
) {
    val scheduledDayCount: Int get() = program.scheduledDayCount
    /**
     * Sums the sizes of every routine collection in the map, so routines holding 3 and 4 entries
     * give 7.
     */
    val exerciseCount: Int get() = program.routines.values.sumOf { it.size }
}
