/*
 * Debounces per-frame form alerts. observe reports a rule only after it has stayed active without
 * a break for its hold time, and it limits spoken announcements per rule with a cooldown.
 * finishSet carries the rules seen in this set into the next set, where they use the shorter hold.
 * resetCurrentObservation drops the current set's state, and reset also forgets the previous set.
 */
package com.torvalia.app.domain

/**
 * 跨帧过滤瞬时姿态抖动。默认情况下，本组新发现的问题需要连续满足 1 s；在上一组
 * 已观察过的问题只需要 600 ms。相同问题至少间隔 8 s 才再次播报。
 */
internal class FormWarningGate(
    private val sustainedHoldMs: Long = 1_000L,
    private val repeatedSetHoldMs: Long = 600L,
    private val repeatAnnouncementMs: Long = 8_000L,
) {
    private val candidateSinceMs = mutableMapOf<FormRule, Long>()
    private val lastAnnouncementMs = mutableMapOf<FormRule, Long>()
    private val observedThisSet = linkedSetOf<FormRule>()
    private var previousSetRules = emptySet<FormRule>()

    init {
        require(sustainedHoldMs > 0L)
        require(repeatedSetHoldMs > 0L)
        require(repeatAnnouncementMs > 0L)
    }

    fun observe(alerts: List<FormAlert>, timestampMs: Long): FormWarningSignal {
        val active = alerts.map { it.rule }.toSet()
        observedThisSet += active
        // A rule absent from a frame loses its start time, so its hold restarts from zero.
        candidateSinceMs.keys.retainAll(active)

        val candidates = buildList {
            for (alert in alerts) {
                val since = candidateSinceMs.getOrPut(alert.rule) { timestampMs }
                val required =
                    if (alert.rule in previousSetRules) repeatedSetHoldMs else sustainedHoldMs
                // Example: with a 1000 ms hold, a rule first seen at 5000 ms passes at 6000 ms or
                // later.
                if (timestampMs - since >= required) add(alert)
            }
        }
        val announceable = buildList {
            for (alert in candidates) {
                val previous = lastAnnouncementMs[alert.rule]
                // An alert is announced at its first qualifying frame, then again only after the
                // cooldown.
                val repeats = previous == null || timestampMs - previous >= repeatAnnouncementMs
                if (repeats) {
                    lastAnnouncementMs[alert.rule] = timestampMs
                    add(alert)
                }
            }
        }
        return FormWarningSignal(alerts = candidates, announcedAlerts = announceable)
    }

    fun finishSet() {
        previousSetRules = observedThisSet.toSet()
        observedThisSet.clear()
        candidateSinceMs.clear()
        lastAnnouncementMs.clear()
    }

    fun resetCurrentObservation() {
        observedThisSet.clear()
        candidateSinceMs.clear()
        lastAnnouncementMs.clear()
    }

    fun reset() {
        resetCurrentObservation()
        previousSetRules = emptySet()
    }
}
