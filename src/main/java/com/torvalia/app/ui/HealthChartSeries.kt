/*
 * Bundles a label, a Compose Color and a list of chart points.
 */
package com.torvalia.app.ui

import androidx.compose.ui.graphics.Color

data class HealthChartSeries(val label: String, val color: Color, val points: List<HealthChartPoint>)
