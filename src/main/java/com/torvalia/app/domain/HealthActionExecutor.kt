package com.torvalia.app.domain

import com.torvalia.app.data.healthEventVersion as storeHealthEventVersion
import com.torvalia.app.model.HealthEventEnvelope

/**
 * Delegates to the data-layer function so both produce identical version strings.
 */
private fun healthEventVersion(events: List<HealthEventEnvelope>): String = storeHealthEventVersion(events)
