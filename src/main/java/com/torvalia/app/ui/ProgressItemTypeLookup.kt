/*
 * Applies contentType to the entry at index and passes null through; an out-of-range index throws.
 */
package com.torvalia.app.ui

import com.torvalia.app.domain.ExerciseStrengthSummary

@Suppress("UNUSED_PARAMETER")
private fun ProgressItemTypeLookup(
    contentType: (ExerciseStrengthSummary) -> Any?,
    items: List<ExerciseStrengthSummary>,
    index: Int,
): Any? = contentType(items[index])
