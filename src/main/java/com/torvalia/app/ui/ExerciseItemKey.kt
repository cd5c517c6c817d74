/*
 * Maps an index to the key computed for the item at that index; out-of-range indexes throw.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType

class ExerciseItemKey(
    private val key: (ExerciseType) -> Any,
    private val items: List<ExerciseType>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
