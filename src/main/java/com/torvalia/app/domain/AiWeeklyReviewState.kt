/*
 * Closed set of weekly review states; only Ready carries a review and only Failed carries a
 * message.
 */
package com.torvalia.app.domain

sealed interface AiWeeklyReviewState {
    data object Idle : AiWeeklyReviewState
    data object Loading : AiWeeklyReviewState
    data class Ready(val review: AiWeeklyReview) : AiWeeklyReviewState
    data object Unavailable : AiWeeklyReviewState
    data class Failed(val message: String) : AiWeeklyReviewState
}
