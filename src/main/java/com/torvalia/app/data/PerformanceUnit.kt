/*
 * Six constants, including COMPOSITE, that label the unit of a performance value.
 */
package com.torvalia.app.data

enum class PerformanceUnit {
    EQUIVALENT_SETS,
    REPETITIONS,
    PERCENT,
    MILLISECONDS,
    KILOCALORIES,
    COMPOSITE,
}
