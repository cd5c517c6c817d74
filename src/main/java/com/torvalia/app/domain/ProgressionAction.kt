/*
 * Enumerates the six kinds of next-step advice a progression suggestion can carry.
 */
package com.torvalia.app.domain

enum class ProgressionAction {
    INCREASE_LOAD,
    HOLD_LOAD,
    BUILD_REPS,
    BUILD_BASELINE,
    HOLD_AND_RECOVER,
    LOG_STRENGTH_RANGE,
}
