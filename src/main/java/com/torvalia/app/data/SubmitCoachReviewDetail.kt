/*
 * Posts a review for a coach as the signed-in user, then reloads that coach's public detail
 * without authentication and returns it parsed.
 */
package com.torvalia.app.data

import org.json.JSONObject

internal suspend fun TorvaLiaAccountClient.submitCoachReviewDetail(
    coachId: String,
    rating: Int,
    title: String,
    body: String
): TorvaLiaCoachPublicDetail {
    requirePublicId(coachId)
    // The rating is sent as given, while the title and body are trimmed first.
    request(
        path = "/v1/coaches/$coachId/reviews",
        method = "POST",
        requestBody = JSONObject()
            .put("rating", rating)
            .put("title", title.trim())
            .put("body", body.trim()),
        authenticated = true
    )
    // The POST response is discarded, so the refreshed public record is what the caller gets back.
    val payload = request(
        path = "/v1/public/coaches/$coachId",
        method = "GET",
        requestBody = null,
        authenticated = false
    )
    return payload.toCoachDetail()
}
