/*
 * Whether Health Connect is usable, needs a provider update, or is unavailable.
 */
package com.torvalia.app.data

enum class HealthConnectAvailability { AVAILABLE, PROVIDER_UPDATE_REQUIRED, UNAVAILABLE }
