/*
 * Enumerates five chart metrics: steps, distance, active calories, exercise and sleep.
 */
package com.torvalia.app.ui

enum class HealthConnectChartMetric {
    STEPS,
    DISTANCE,
    ACTIVE_CALORIES,
    EXERCISE,
    SLEEP
}
