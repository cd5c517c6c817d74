/*
 * Pairs a frame's gated alerts with the announced subset; alert is the first one, or null.
 */
package com.torvalia.app.domain

internal data class FormWarningSignal(
    val alerts: List<FormAlert>,
    val announcedAlerts: List<FormAlert>,
) {
    val alert: FormAlert? get() = alerts.firstOrNull()
}
