/*
 * Applies key to the list entry at index; an index outside the list throws.
 */
package com.torvalia.app.ui

import com.torvalia.app.domain.ExerciseStrengthSummary

@Suppress("UNUSED_PARAMETER")
private fun ProgressItemKeyLookup(
    key: (ExerciseStrengthSummary) -> Any,
    items: List<ExerciseStrengthSummary>,
    index: Int,
): Any = key(items[index])
