/*
 * Holds a supplement template's fields and copies them into a PlannedSupplement; category stays on
 * the preset and is not passed on.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.PlannedSupplement
import com.torvalia.app.model.SupplementTiming

// A supplement template that can be turned into a planned supplement.
internal data class SupplementPreset(
    val name: String,
    val category: String,
    val amount: Double,
    val unit: String,
    val timeOfDay: String,
    val timing: SupplementTiming = SupplementTiming.ANYTIME,
    val notes: String = "",
) {
    /**
     * Timing and notes carry the preset's defaults, ANYTIME and empty, when omitted.
     */
    fun toPlannedSupplement() = PlannedSupplement(
        name = name, amount = amount, unit = unit, timeOfDay = timeOfDay,
        timing = timing, notes = notes,
    )
}
