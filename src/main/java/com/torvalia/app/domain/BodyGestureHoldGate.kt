/*
 * Debounces per-frame gesture readings. A gesture fires once only after it has been seen without
 * interruption for at least holdMs and its own cooldown since its last fire has passed. After a
 * fire the gate stays disarmed until a null reading arrives. The null reading also clears the
 * candidate, so every new fire needs a fresh hold.
 */
package com.torvalia.app.domain

class BodyGestureHoldGate(
    private val holdMs: Long = DEFAULT_HOLD_MS,
    private val cooldownMs: Long = DEFAULT_COOLDOWN_MS,
) {
    private var candidate: BodyGesture? = null
    private var candidateSinceMs: Long? = null
    private val lastFiredAtMs = mutableMapOf<BodyGesture, Long>()
    private var armed = true

    init {
        require(holdMs > 0L)
        require(cooldownMs >= 0L)
    }

    fun observe(gesture: BodyGesture?, nowMs: Long): BodyGesture? {
        if (gesture == null) {
            candidate = null
            candidateSinceMs = null
            armed = true
            return null
        }
        // While disarmed, any non-null reading is dropped and the candidate stays frozen, even
        // when a different gesture appears.
        if (!armed) return null

        if (candidate != gesture) {
            candidate = gesture
            candidateSinceMs = nowMs
            return null
        }

        val lastFired = lastFiredAtMs[gesture]
        // The gesture fires at 1000 and is held again from 1500. At 2400 the 850 ms hold is met,
        // but 2400 minus 1000 is under 1800, so nothing fires until 2800.
        if (lastFired != null && nowMs - lastFired < cooldownMs) return null

        val since = candidateSinceMs ?: nowMs
        if (nowMs - since < holdMs) return null

        lastFiredAtMs[gesture] = nowMs
        armed = false
        return gesture
    }

    fun reset() {
        candidate = null
        candidateSinceMs = null
        lastFiredAtMs.clear()
        armed = true
    }

    companion object {
        const val DEFAULT_HOLD_MS = 850L
        const val DEFAULT_COOLDOWN_MS = 1_800L
    }
}
