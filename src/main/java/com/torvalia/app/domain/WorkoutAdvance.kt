/*
 * Lists the kinds of step a workout can advance by, ending at COMPLETE.
 */
package com.torvalia.app.domain

enum class WorkoutAdvance {
    REP,
    NEXT_SET,
    NEXT_EXERCISE,
    GROUP_TRANSITION,
    GROUP_ROUND,
    COMPLETE,
}
