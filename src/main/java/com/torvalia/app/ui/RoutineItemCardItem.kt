/*
 * Draws one set's rep stepper inside a lazy row. The label ends with the 1-based set number, so
 * targetIndex 0 shows 1. The stored Number is converted with toInt, which truncates a fractional
 * value such as 8.7 to 8. Changes go through RoutineItemCardSetRepTargetChange, which rewrites
 * only this set's entry in the item's rep targets.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torvalia.app.model.RoutineItem

internal class RoutineItemCardItem(
    private val items: List<Number>,
    private val onSetRepTargetsChange: (List<Int>) -> Unit,
    private val item: RoutineItem
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, targetIndex: Int) {
        val target = items[targetIndex]
        NumberStepper(
            label = "ست ${targetIndex + 1}",
            value = target.toInt(),
            onValueChange = RoutineItemCardSetRepTargetChange(
                onSetRepTargetsChange,
                item,
                targetIndex
            ),
            modifier = Modifier.width(112.dp)
        )
    }
}
