package com.torvalia.app.domain

/**
 * Freshness status of an analysis.
 */
enum class HealthAnalysisFreshness {
    /**
     * Adding a state breaks exhaustive when expressions written over this enum.
     */
    CURRENT,
    EMPTY,
}
