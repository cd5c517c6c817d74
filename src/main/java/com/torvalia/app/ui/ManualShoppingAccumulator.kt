/*
 * Per-food tally: a running gram total plus usage labels, deduplicated and kept in insertion
 * order.
 */
package com.torvalia.app.ui

import com.torvalia.app.model.LocalFood

internal data class ManualShoppingAccumulator(
    val food: LocalFood,
    var totalGrams: Double = 0.0,
    val usageLabels: LinkedHashSet<String> = linkedSetOf()
)
