/*
 * Maps an index to contentType applied to the item at that index; out-of-range indexes throw.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType

class ExerciseContentType(
    private val contentType: (ExerciseType) -> Any,
    private val items: List<ExerciseType>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = contentType(items[index])
}
