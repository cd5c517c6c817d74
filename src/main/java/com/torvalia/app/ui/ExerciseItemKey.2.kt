/*
 * Turns a per-exercise key function into an index lookup over a fixed exercise list.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType

private class ExerciseItemKey(
    private val key: (ExerciseType) -> Any,
    private val items: List<ExerciseType>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
