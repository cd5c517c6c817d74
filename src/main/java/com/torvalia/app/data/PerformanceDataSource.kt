/*
 * Tells whether performance data came from the on-device cache or from the server.
 */
package com.torvalia.app.data

enum class PerformanceDataSource {
    DEVICE_LOCAL_CACHE,
    SERVER_AUTHORITATIVE,
}
