package com.torvalia.app.data

import com.torvalia.app.domain.AiWorkoutCoachAdvice
import com.torvalia.app.domain.AiWorkoutCoachRequest

/**
 * isConfigured lets callers check availability before calling requestAdvice.
 */
interface AiWorkoutCoachClient {
    val isConfigured: Boolean
    suspend fun requestAdvice(request: AiWorkoutCoachRequest): AiWorkoutCoachAdvice
}
