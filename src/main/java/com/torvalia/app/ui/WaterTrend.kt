/*
 * Pairs a display label with a water amount in milliliters.
 */
package com.torvalia.app.ui

internal data class WaterTrend(val label: String, val milliliters: Int)
