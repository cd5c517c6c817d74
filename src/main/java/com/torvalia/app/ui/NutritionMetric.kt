/*
 * One nutrition reading held as display strings: label, value and unit.
 */
package com.torvalia.app.ui

internal data class NutritionMetric(
    val label: String,
    val value: String,
    val unit: String
)
