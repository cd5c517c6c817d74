package com.torvalia.app.data

import com.torvalia.app.domain.AiFoodWaterAdvice
import com.torvalia.app.domain.AiFoodWaterRequest

/**
 * Suspending source of food and water advice, plus a configuration check.
 */
interface AiFoodWaterCoachClient {
    /**
     * Requests food and water advice for the given request.
     */
    suspend fun advise(request: AiFoodWaterRequest): AiFoodWaterAdvice

    /** Reports whether this client is configured. */
    val isConfigured: Boolean
}
