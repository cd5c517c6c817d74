package com.torvalia.app.domain

/**
 * Stateful anti-spam gate for posture alarms.
 *
 * A rule must stay active for [holdMs] before it becomes audible, and the same
 * rule cannot sound again until [repeatToneMs] has passed since its last tone.
 * This suppresses threshold flicker and constant repetition.
 */
class FormAlertMonitor(
    private val holdMs: Long = 350L,
    private val repeatToneMs: Long = 1_800L,
) {
    private val candidateSinceMs = mutableMapOf<FormRule, Long>()
    private val lastToneMs = mutableMapOf<FormRule, Long>()

    fun observe(
        alert: FormAlert?,
        timestampMs: Long,
    ): FormAlertSignal = observe(listOfNotNull(alert), timestampMs)

    fun observe(
        alerts: List<FormAlert>,
        timestampMs: Long,
    ): FormAlertSignal {
        val activeRules = alerts.map { it.rule }.toSet()
        // Drops hold timers for rules absent this frame, so a rule that flickers off must hold
        // again from scratch.
        candidateSinceMs.keys.retainAll(activeRules)

        val alarmed = mutableListOf<FormAlert>()
        alerts.forEach { alert ->
            val candidateSince = candidateSinceMs.getOrPut(alert.rule) { timestampMs }
            // With no earlier tone, the gap check passes at any timestamp ≥ 0. lastToneMs is never
            // pruned, so the repeat gap still applies after a rule clears and returns.
            val previousTone = lastToneMs[alert.rule] ?: -repeatToneMs
            val shouldAlarm =
                timestampMs - candidateSince >= holdMs &&
                    timestampMs - previousTone >= repeatToneMs
            if (shouldAlarm) {
                lastToneMs[alert.rule] = timestampMs
                alarmed += alert
            }
        }
        return FormAlertSignal(alerts = alerts, alarmedAlerts = alarmed)
    }

    fun reset() {
        candidateSinceMs.clear()
        lastToneMs.clear()
    }
}
