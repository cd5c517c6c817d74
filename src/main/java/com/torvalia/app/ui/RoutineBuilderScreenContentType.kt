/*
 * Turns a per-exercise content-type function into an index-based one by reading the exercise at
 * that index.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType

private class RoutineBuilderScreenContentType(
    private val contentType: (ExerciseType) -> Any?,
    private val items: List<ExerciseType>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
