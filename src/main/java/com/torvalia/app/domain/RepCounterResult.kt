/*
 * Immutable snapshot of one rep-counting update; callers must supply the first four values, while
 * the alerts, alarm flag, duration and quality default to empty, false or null.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.RepQuality

data class RepCounterResult(
    val repCompleted: Boolean,
    val trackingValid: Boolean,
    val feedback: String,
    val phase: String,
    val formAlert: FormAlert? = null,
    val formAlerts: List<FormAlert> = emptyList(),
    val alarmedFormAlerts: List<FormAlert> = emptyList(),
    val alarmRequested: Boolean = false,
    val completedRepDurationMs: Long? = null,
    val quality: RepQuality? = null,
)
