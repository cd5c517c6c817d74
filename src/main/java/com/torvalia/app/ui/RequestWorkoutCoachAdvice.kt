/*
 * Forwards a workout coach request to the coach client and suspends until its advice returns.
 */
package com.torvalia.app.ui

import com.torvalia.app.domain.AiWorkoutCoachAdvice
import com.torvalia.app.domain.AiWorkoutCoachRequest

suspend fun GymViewModel.requestWorkoutCoachAdvice(request: AiWorkoutCoachRequest): AiWorkoutCoachAdvice {
    return aiWorkoutCoachClient.requestAdvice(request)
}
