/*
 * Pairs loaded events with the version string that conditional saves compare against.
 */
package com.torvalia.app.data

import com.torvalia.app.model.HealthEventEnvelope

data class HealthEventSnapshot(
    val events: List<HealthEventEnvelope>,
    val version: String
)
