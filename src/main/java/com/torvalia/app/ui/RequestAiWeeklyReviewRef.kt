/*
 * Lets requestAiWeeklyReview on a fixed GymViewModel be handed around as a plain () -> Unit.
 */
package com.torvalia.app.ui

/* Bound reference to GymViewModel::requestAiWeeklyReview. */
internal class RequestAiWeeklyReviewRef(private val receiver: GymViewModel) : () -> Unit {
    override fun invoke() {
        receiver.requestAiWeeklyReview()
    }
}
