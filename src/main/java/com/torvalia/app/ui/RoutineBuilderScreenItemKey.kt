/*
 * Adapts a per-exercise key function to an index-based one by reading items at that index.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType

private class RoutineBuilderScreenItemKey(
    private val key: (ExerciseType) -> Any,
    private val items: List<ExerciseType>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
