/*
 * Holds one observation: all active alerts and those that should sound now.
 */
package com.torvalia.app.domain

data class FormAlertSignal(
    val alerts: List<FormAlert>,
    val alarmedAlerts: List<FormAlert>,
) {
    val alert: FormAlert? get() = alerts.firstOrNull()
    val shouldPlayTone: Boolean get() = alarmedAlerts.isNotEmpty()
}
