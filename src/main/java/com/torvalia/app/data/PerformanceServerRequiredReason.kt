/*
 * Three constants naming why server data is needed: stale data, invalid data or an unsupported
 * period.
 */
package com.torvalia.app.data

enum class PerformanceServerRequiredReason {
    STALE_DATA,
    INVALID_DATA,
    UNSUPPORTED_PERIOD,
}
