package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType

/**
 * Content-type lookup that ignores the exercise. An out-of-range index still throws.
 */
private class RoutineBuilderScreenIndexedContentType(
    private val items: List<ExerciseType>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Reads the item only to check the index; all items share one content type.
        items[index]
        return null
    }
}
