/*
 * Pairs one day window with its logged entry count and nutrition totals.
 */
package com.torvalia.app.domain

data class NutritionTrendDay(
    val day: NutritionDayWindow,
    val loggedEntryCount: Int,
    val totals: NutritionTotals,
)
