package com.torvalia.app.domain

/**
 * Health domains covered by analysis.
 */
enum class HealthAnalysisDomain {
    /**
     * Entry order sets ordinal values, so reordering changes ordinal and compareTo results.
     */
    SLEEP,
    FITNESS,
    NUTRITION,
    HYDRATION,
    MEDICATION,
    MEASUREMENTS,
    PROGRESS,
}
