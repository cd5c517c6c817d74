/*
 * Pairs a body weight entry with its kilogram change from the previous earlier entry, or null.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.BodyWeightEntry

data class ProgressBodyWeightEvent(
    val entry: BodyWeightEntry,
    val changeKgFromPrevious: Double?,
)
