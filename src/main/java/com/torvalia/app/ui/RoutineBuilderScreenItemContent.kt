/*
 * Renders one row of a lazy routine list. It shows an editable RoutineItemCard while the
 * plan-editing flag is true, and a read-only RoutineResultCard otherwise.
 * RoutineBuilderScreenItemContent holds the screen's lists, callbacks and two shared MutableState
 * holders, and its invoke hands them, with the row index, to the private composable. Each per-row
 * handler is a small class that implements a function type and binds the row's item and the
 * selected day, so the card supplies only the changed value. Toggling a group writes a new set
 * back to the shared selection state, and the next composition reads it to mark the row as
 * grouped.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WorkoutDay

/**
 * Draws the row at index. The item comes from items, but the move-down limit is checked against
 * routine, so the two lists are expected to line up.
 */
@Composable private fun LazyItemScope.InvokeRoutineBuilderScreenItemContent(
    items: List<RoutineItem>,
    groupSelectionDelegate: MutableState<Set<String>>,
    routine: List<RoutineItem>,
    onRepsChange: (RoutineItem, Int, WorkoutDay?) -> Unit,
    selectedDay: WorkoutDay,
    onSetRepTargetsChange: (RoutineItem, List<Int>, WorkoutDay?) -> Unit,
    onWeightTargetsChange: (RoutineItem, List<Double?>, WorkoutDay?) -> Unit,
    onSetsChange: (RoutineItem, Int, WorkoutDay?) -> Unit,
    onMove: (RoutineItem, Boolean, WorkoutDay?) -> Unit,
    onRemove: (RoutineItem, WorkoutDay?) -> Unit,
    onOpenMoveDetails: (RoutineItem) -> Unit,
    isEditingPlanDelegate: MutableState<Boolean>,
    index: Int
) {
    // Throws IndexOutOfBoundsException when index falls outside items.
    val item = items[index]
    // Reading the flag's value during composition means flipping it recomposes the row and swaps
    // the card type.
    if (isEditingPlanDelegate.value) {
            // The card shows 1-based numbers, so row 0 shows 1. In a three-item routine, index 0
            // gets canMoveUp false and index 2 gets canMoveDown false.
            RoutineItemCard(
            index = index + 1,
            item = item,
            grouped = groupSelectionDelegate.value.contains(item.id),
            onToggleGroup = ToggleGroupSelection(
                item = item,
                groupSelectionDelegate = groupSelectionDelegate
            ),
            canMoveUp = index > 0,
            canMoveDown = index < routine.lastIndex,
            onRepsChange = RepsChange(
                onRepsChange = onRepsChange,
                selectedDay = selectedDay,
                item = item
            ),
            onSetRepTargetsChange = SetRepTargetsChange(
                onSetRepTargetsChange = onSetRepTargetsChange,
                selectedDay = selectedDay,
                item = item
            ),
            onWeightTargetsChange = WeightTargetsChange(
                onWeightTargetsChange = onWeightTargetsChange,
                selectedDay = selectedDay,
                item = item
            ),
            onSetsChange = SetsChange(
                onSetsChange = onSetsChange,
                selectedDay = selectedDay,
                item = item
            ),
            onMoveUp = MoveItemFirst(
                onMove = onMove,
                selectedDay = selectedDay,
                item = item
            ),
            onMoveDown = MoveItemSecond(
                onMove = onMove,
                selectedDay = selectedDay,
                item = item
            ),
            onRemove = RemoveItem(
                onRemove = onRemove,
                selectedDay = selectedDay,
                item = item
            ),
            onOpenDetails = OpenMoveDetails(
                onOpenMoveDetails = onOpenMoveDetails,
                item = item
            )
        )
    } else {
        // The read-only card uses the same 1-based numbering.
        val order = index + 1
        RoutineResultCard(
            index = order,
            item = item,
            onOpenDetails = OpenResultDetails(
                onOpenMoveDetails = onOpenMoveDetails,
                item = item
            )
        )
    }
}

/**
 * Binds the item and selected day, so the card passes only the new rep count on to onRepsChange.
 */
private class RepsChange(
    private val onRepsChange: (RoutineItem, Int, WorkoutDay?) -> Unit,
    private val selectedDay: WorkoutDay,
    private val item: RoutineItem
) : (Int) -> Unit {
    override fun invoke(reps: Int) {
        onRepsChange(item, reps, selectedDay)
    }
}

private class SetRepTargetsChange(
    private val onSetRepTargetsChange: (RoutineItem, List<Int>, WorkoutDay?) -> Unit,
    private val selectedDay: WorkoutDay,
    private val item: RoutineItem
) : (List<Int>) -> Unit {
    override fun invoke(targets: List<Int>) {
        onSetRepTargetsChange(item, targets, selectedDay)
    }
}

private class WeightTargetsChange(
    private val onWeightTargetsChange: (RoutineItem, List<Double?>, WorkoutDay?) -> Unit,
    private val selectedDay: WorkoutDay,
    private val item: RoutineItem
) : (List<Double?>) -> Unit {
    override fun invoke(targets: List<Double?>) {
        onWeightTargetsChange(item, targets, selectedDay)
    }
}

private class SetsChange(
    private val onSetsChange: (RoutineItem, Int, WorkoutDay?) -> Unit,
    private val selectedDay: WorkoutDay,
    private val item: RoutineItem
) : (Int) -> Unit {
    override fun invoke(sets: Int) {
        onSetsChange(item, sets, selectedDay)
    }
}

/**
 * Wired as onMoveUp; calls onMove with true.
 */
private class MoveItemFirst(
    private val onMove: (RoutineItem, Boolean, WorkoutDay?) -> Unit,
    private val selectedDay: WorkoutDay,
    private val item: RoutineItem
) : () -> Unit {
    override fun invoke() {
        onMove(item, true, selectedDay)
    }
}

/**
 * Wired as onMoveDown; calls onMove with false.
 */
private class MoveItemSecond(
    private val onMove: (RoutineItem, Boolean, WorkoutDay?) -> Unit,
    private val selectedDay: WorkoutDay,
    private val item: RoutineItem
) : () -> Unit {
    override fun invoke() {
        onMove(item, false, selectedDay)
    }
}

/**
 * Forwards removal of this row's item for the selected day.
 */
private class RemoveItem(
    private val onRemove: (RoutineItem, WorkoutDay?) -> Unit,
    private val selectedDay: WorkoutDay,
    private val item: RoutineItem
) : () -> Unit {
    override fun invoke() {
        onRemove(item, selectedDay)
    }
}

// Adds the item to the group selection, or removes it if it is already selected.
private class ToggleGroupSelection(
    private val item: RoutineItem,
    private val groupSelectionDelegate: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        val selection = groupSelectionDelegate.value
        // Assigns a new set rather than changing the old one, so the state holder sees a new
        // value. For example, {"a"} toggled with "b" gives {"a","b"}, and toggling "b" again gives
        // {"a"}.
        groupSelectionDelegate.value =
            if (selection.contains(item.id)) selection - item.id else selection + item.id
    }
}

/**
 * Used by the editable card; behaves exactly like OpenResultDetails.
 */
private class OpenMoveDetails(
    private val onOpenMoveDetails: (RoutineItem) -> Unit,
    private val item: RoutineItem
) : () -> Unit {
    override fun invoke() {
        onOpenMoveDetails(item)
    }
}

/**
 * Used by the read-only card; also just passes the item to onOpenMoveDetails.
 */
private class OpenResultDetails(
    private val onOpenMoveDetails: (RoutineItem) -> Unit,
    private val item: RoutineItem
) : () -> Unit {
    override fun invoke() {
        onOpenMoveDetails(item)
    }
}

/**
 * Holds everything a row needs except its index and scope. The same instance can serve every row,
 * each call supplying the position.
 */
internal class RoutineBuilderScreenItemContent(
    private val items: List<RoutineItem>,
    private val groupSelectionDelegate: MutableState<Set<String>>,
    private val routine: List<RoutineItem>,
    private val onRepsChange: (RoutineItem, Int, WorkoutDay?) -> Unit,
    private val selectedDay: WorkoutDay,
    private val onSetRepTargetsChange: (RoutineItem, List<Int>, WorkoutDay?) -> Unit,
    private val onWeightTargetsChange: (RoutineItem, List<Double?>, WorkoutDay?) -> Unit,
    private val onSetsChange: (RoutineItem, Int, WorkoutDay?) -> Unit,
    private val onMove: (RoutineItem, Boolean, WorkoutDay?) -> Unit,
    private val onRemove: (RoutineItem, WorkoutDay?) -> Unit,
    private val onOpenMoveDetails: (RoutineItem) -> Unit,
    private val isEditingPlanDelegate: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Calls the private extension composable on the given scope, passing the stored values in
        // its parameter order.
        scope.InvokeRoutineBuilderScreenItemContent(items, groupSelectionDelegate, routine, onRepsChange, selectedDay, onSetRepTargetsChange, onWeightTargetsChange, onSetsChange, onMove, onRemove, onOpenMoveDetails, isEditingPlanDelegate, index)
    }
}
