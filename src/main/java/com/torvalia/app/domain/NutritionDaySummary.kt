/*
 * Bundles one day's window, logged entry count, nutrient totals and per-target progress.
 */
package com.torvalia.app.domain

data class NutritionDaySummary(
    val day: NutritionDayWindow,
    val loggedEntryCount: Int,
    val totals: NutritionTotals,
    val targetProgress: NutritionTargetProgress,
)
