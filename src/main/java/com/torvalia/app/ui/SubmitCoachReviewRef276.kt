/*
 * Wraps a GymViewModel as a four-argument function passing coachId, rating, title and body, in
 * that order, to submitCoachReview.
 */
package com.torvalia.app.ui

private class SubmitCoachReviewRef276(private val receiver: GymViewModel) : Function4<String, Int, String, String, Unit> {
    override operator fun invoke(coachId: String, rating: Int, title: String, body: String) {
        receiver.submitCoachReview(coachId, rating, title, body)
    }
}
