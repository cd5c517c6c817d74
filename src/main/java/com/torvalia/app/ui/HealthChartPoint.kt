/*
 * Holds one chart sample, a Long timestamp paired with a Float value.
 */
package com.torvalia.app.ui

data class HealthChartPoint(val timestampMs: Long, val value: Float)
