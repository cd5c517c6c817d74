/*
 * ConfidencePolicy.bandFor maps each prediction to one of these three ordered levels.
 */
package com.torvalia.app.data

enum class ConfidenceBand {
    HIGH,
    MEDIUM,
    LOW,
}
