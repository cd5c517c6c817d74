/*
 * Copies setWeightTargetsKg and puts the new weight, which may be null, at targetIndex. It then
 * passes the whole list on, and an index beyond the list throws.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.RoutineItem

internal class RoutineItemCardSetWeightTargetChange(
    private val onWeightTargetsChange: (List<Double?>) -> Unit,
    private val item: RoutineItem,
    private val targetIndex: Int
) : (Double?) -> Unit {
    override fun invoke(weightKg: Double?) {
        onWeightTargetsChange(
            item.setWeightTargetsKg.toMutableList().apply { this[targetIndex] = weightKg }
        )
    }
}
