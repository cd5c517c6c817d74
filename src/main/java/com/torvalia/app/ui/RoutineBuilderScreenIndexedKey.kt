/*
 * Adapts an (index, exercise) key function to take only an index, fetching the exercise from
 * items.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType

private class RoutineBuilderScreenIndexedKey(
    private val key: (Int, ExerciseType) -> Any,
    private val items: List<ExerciseType>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
