package com.torvalia.app.data

import com.torvalia.app.domain.AiWeeklyReview
import com.torvalia.app.domain.AiWeeklyReviewRequest

/**
 * generate suspends, so it must be called from a coroutine.
 */
interface AiWeeklyReviewClient {
    val isConfigured: Boolean

    suspend fun generate(request: AiWeeklyReviewRequest): AiWeeklyReview
}
