/*
 * A closed set of coach states, so an exhaustive when must handle three singleton cases, plus
 * Ready carrying advice and Failed carrying a message.
 */
package com.torvalia.app.domain

sealed interface AiWorkoutCoachState {
    data object Idle : AiWorkoutCoachState

    data object Loading : AiWorkoutCoachState

    data object Unavailable : AiWorkoutCoachState

    data class Ready(
        val advice: AiWorkoutCoachAdvice,
    ) : AiWorkoutCoachState

    data class Failed(
        val message: String,
    ) : AiWorkoutCoachState
}
