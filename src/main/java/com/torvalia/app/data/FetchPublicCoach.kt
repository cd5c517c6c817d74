/*
 * Fetches a coach's public detail without authentication once requirePublicId accepts the id.
 */
package com.torvalia.app.data

suspend fun TorvaLiaAccountClient.fetchPublicCoach(coachId: String): TorvaLiaCoachPublicDetail {
    requirePublicId(coachId)
    return request("/v1/public/coaches/$coachId", "GET", null, false).toCoachDetail()
}
