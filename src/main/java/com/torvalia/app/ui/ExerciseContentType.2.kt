/*
 * Turns a per-exercise content-type function into an index lookup over a fixed exercise list.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType

private class ExerciseContentType(
    private val contentType: (ExerciseType) -> Any?,
    private val items: List<ExerciseType>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
