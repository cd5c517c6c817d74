/*
 * Runs a routine as a fixed sequence of (item, set) steps and tracks progress through it one rep
 * at a time. The constructor copies the items, builds the step list once and starts the cursor at
 * item 0, set 0. The cursor is complete from the start when there are no steps. registerRep and
 * finishCurrentSet both move forward through advanceStep, which updates stepIndex and cursor
 * together and reports what kind of move happened. restore jumps straight to a saved step after
 * checking it against the same step list.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.RoutineItem

class WorkoutSession(items: List<RoutineItem>) {
    val routine = items.map { it.copy() }

    /**
     * Built once from the copied routine. Items with zero sets add no steps, so an empty or
     * all-zero routine yields an empty list.
     */
    private val steps = buildSteps(routine)
    /**
     * Position in steps. advanceStep and restore always change it together with cursor.
     */
    private var stepIndex = 0
    /**
     * When there are no steps, the cursor starts complete, so every later move returns COMPLETE.
     */
    var cursor: WorkoutCursor = WorkoutCursor(
        itemIndex = 0,
        setIndex = 0,
        repsCompleted = 0,
        totalCompletedReps = 0,
        isComplete = steps.isEmpty(),
    )
        private set

    val currentItem: RoutineItem? get() = routine.getOrNull(cursor.itemIndex)

    /**
     * With no steps, lastIndex is -1, but the cursor is already complete then, so this still
     * returns true.
     */
    fun isCurrentStepLast(): Boolean = cursor.isComplete || stepIndex == steps.lastIndex

    fun restore(itemIndex: Int, setIndex: Int, repsCompleted: Int, totalCompletedReps: Int): Boolean {
        // totalCompletedReps is not checked against anything here beyond being non-negative.
        if (itemIndex !in routine.indices || repsCompleted < 0 || totalCompletedReps < 0) return false
        // The (item, set) pair must be an actual step, so a set beyond the item's count is
        // refused.
        val restoredStep = steps.indexOfFirst { it.itemIndex == itemIndex && it.setIndex == setIndex }
        if (restoredStep < 0) return false
        val restoredItem = routine[itemIndex]
        // Reps may equal the target on a step that is not the last one. The next registerRep then
        // reaches the target again and advances.
        if (repsCompleted > restoredItem.repsForSet(setIndex)) return false
        // A fully finished last step cannot be resumed.
        if (restoredStep == steps.lastIndex && repsCompleted >= restoredItem.repsForSet(setIndex)) return false

        stepIndex = restoredStep
        cursor = WorkoutCursor(
            itemIndex = itemIndex,
            setIndex = setIndex,
            repsCompleted = repsCompleted,
            totalCompletedReps = totalCompletedReps,
            isComplete = false,
        )
        return true
    }

    fun willCompleteCurrentSetOnNextRep(): Boolean {
        val item = currentItem ?: return false
        if (cursor.isComplete) return false
        // Uses the same test as registerRep: with a target of 10 and 9 reps done, this returns
        // true.
        return cursor.repsCompleted + 1 >= item.repsForSet(cursor.setIndex)
    }

    fun finishCurrentSet(): WorkoutAdvance {
        if (currentItem == null) return WorkoutAdvance.COMPLETE
        if (cursor.isComplete) return WorkoutAdvance.COMPLETE

        // Skips the rest of the set without adding reps to the total. If this was the last step,
        // the partial rep count is kept.
        return advanceStep(totalCompletedReps = cursor.totalCompletedReps)
    }

    fun registerRep(): WorkoutAdvance {
        val item = currentItem ?: return WorkoutAdvance.COMPLETE
        if (cursor.isComplete) return WorkoutAdvance.COMPLETE

        val totalReps = cursor.totalCompletedReps + 1
        val setReps = cursor.repsCompleted + 1
        val targetReps = item.repsForSet(cursor.setIndex)

        // On reaching the target, for example the 10th rep of 10, the target is handed to
        // advanceStep as the finished set's count.
        if (setReps < targetReps) {
            cursor = cursor.copy(repsCompleted = setReps, totalCompletedReps = totalReps)
            return WorkoutAdvance.REP
        }

        return advanceStep(totalCompletedReps = totalReps, completedItemReps = targetReps)
    }

    private fun advanceStep(totalCompletedReps: Int, completedItemReps: Int? = null): WorkoutAdvance {
        val currentStep = steps.getOrNull(stepIndex) ?: return WorkoutAdvance.COMPLETE
        val nextIndex = stepIndex + 1
        // After the last step the cursor stays on the final item and set, marked complete, so
        // currentItem still returns that item.
        if (nextIndex >= steps.size) {
            cursor = cursor.copy(
                repsCompleted = completedItemReps ?: cursor.repsCompleted,
                totalCompletedReps = totalCompletedReps,
                isComplete = true,
            )
            return WorkoutAdvance.COMPLETE
        }
        val nextStep = steps[nextIndex]
        val currentItem = routine[currentStep.itemIndex]
        val nextItem = routine[nextStep.itemIndex]
        stepIndex = nextIndex
        cursor = cursor.copy(
            itemIndex = nextStep.itemIndex,
            setIndex = nextStep.setIndex,
            repsCompleted = 0,
            totalCompletedReps = totalCompletedReps,
        )
        // With one group's steps (0,0),(1,0),(0,1), the first move gives GROUP_TRANSITION and the
        // second gives GROUP_ROUND.
        return when {
            currentStep.itemIndex == nextStep.itemIndex -> WorkoutAdvance.NEXT_SET
            currentItem.isGrouped && currentItem.groupId == nextItem.groupId && currentStep.setIndex == nextStep.setIndex -> WorkoutAdvance.GROUP_TRANSITION
            currentItem.isGrouped && currentItem.groupId == nextItem.groupId -> WorkoutAdvance.GROUP_ROUND
            else -> WorkoutAdvance.NEXT_EXERCISE
        }
    }

    // Consecutive grouped items are interleaved set by set; other items run all their sets in a row.
    private fun buildSteps(items: List<RoutineItem>): List<WorkoutStep> {
        val result = mutableListOf<WorkoutStep>()
        var index = 0
        while (index < items.size) {
            val item = items[index]
            // groupId only counts when isGrouped is set, so an ungrouped item is never pulled into
            // a neighbouring group.
            val groupId = item.groupId.takeIf { item.isGrouped }
            if (groupId == null) {
                repeat(item.sets) { setIndex -> result += WorkoutStep(index, setIndex) }
                index += 1
            } else {
                val groupedIndices = mutableListOf<Int>()
                var next = index
                // Only consecutive items are gathered. The same group id appearing again after an
                // unrelated item starts a separate run.
                while (next < items.size && items[next].groupId == groupId && items[next].isGrouped) {
                    groupedIndices += next
                    next += 1
                }
                // Round r visits each gathered item that has a set r. For example, A with 2 sets
                // and B with 3 gives (A,0),(B,0),(A,1),(B,1),(B,2).
                for (setIndex in 0 until (groupedIndices.maxOfOrNull { items[it].sets } ?: 0)) {
                    groupedIndices.forEach { itemIndex ->
                        if (setIndex < items[itemIndex].sets) result += WorkoutStep(itemIndex, setIndex)
                    }
                }
                index += groupedIndices.size
            }
        }
        return result
    }

    private data class WorkoutStep(val itemIndex: Int, val setIndex: Int)
}
