/*
 * Describes a half-open millisecond range with an optional label and an optional training week
 * window. When a window is given, its bounds must equal the range exactly, and the week factory
 * copies them so that check always passes.
 */
package com.torvalia.app.data

import com.torvalia.app.domain.TrainingWeekWindow

data class PerformancePeriod(
    val startEpochMs: Long,
    val endExclusiveEpochMs: Long,
    val label: String? = null,
    val weekWindow: TrainingWeekWindow? = null,
) {
    init {
        require(startEpochMs >= 0L) { "startEpochMs must not be negative" }
        // The comparison is strict, so start 1000 with end 1000 is rejected and every period spans
        // at least one millisecond.
        require(endExclusiveEpochMs > startEpochMs) {
            "endExclusiveEpochMs must be after startEpochMs"
        }
        weekWindow?.let { window ->
            require(window.startEpochMs == startEpochMs)
            require(window.endExclusiveEpochMs == endExclusiveEpochMs)
        }
    }

    companion object {
        fun week(window: TrainingWeekWindow, label: String? = null): PerformancePeriod =
            PerformancePeriod(
                startEpochMs = window.startEpochMs,
                endExclusiveEpochMs = window.endExclusiveEpochMs,
                label = label,
                weekWindow = window,
            )
    }
}
