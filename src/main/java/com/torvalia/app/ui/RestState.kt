/*
 * Immutable rest-period snapshot; only the set id, start time and next label lack defaults, so
 * every other field is optional.
 */
package com.torvalia.app.ui

import com.torvalia.app.domain.FormAlert

data class RestState(
    val loggedSetId: String,
    val startedAtElapsedMs: Long,
    val nextLabel: String,
    val targetSeconds: Int? = null,
    val autoAdvance: Boolean = false,
    val timerLabel: String? = null,
    val formAlerts: List<FormAlert> = emptyList(),
)
