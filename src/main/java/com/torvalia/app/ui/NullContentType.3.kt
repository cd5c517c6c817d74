/*
 * Content-type function that returns null for every exercise, so all items share one content type.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.ExerciseType

private object NullContentType : (ExerciseType) -> Any? {
    override fun invoke(type: ExerciseType): Any? = null
}
