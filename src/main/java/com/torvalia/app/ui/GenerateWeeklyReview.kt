/*
 * Fetches a weekly review from the client and saves it before returning it, so an exception from
 * the save reaches the caller instead of the review.
 */
package com.torvalia.app.ui

import com.torvalia.app.domain.AiWeeklyReview
import com.torvalia.app.domain.AiWeeklyReviewRequest

suspend fun GymViewModel.generateWeeklyReview(request: AiWeeklyReviewRequest): AiWeeklyReview {
    val review = aiWeeklyReviewClient.generate(request)
    aiWeeklyReviewStore.save(review)
    return review
}
