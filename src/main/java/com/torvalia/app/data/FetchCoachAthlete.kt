/*
 * Fetches one athlete's detail from the coach endpoint with authentication.
 */
package com.torvalia.app.data

suspend fun TorvaLiaAccountClient.fetchCoachAthlete(athleteId: String): TorvaLiaCoachAthleteDetail {
    requirePublicId(athleteId)
    val response = request(
        path = "/v1/coach/athletes/$athleteId",
        method = "GET",
        body = null,
        authenticated = true
    )
    // A missing athlete object throws. routine and workoutData come from optJSONObject, so each is
    // null when absent or not an object.
    return TorvaLiaCoachAthleteDetail(
        athlete = response.getJSONObject("athlete").toCoachAthlete(),
        routine = response.optJSONObject("routine"),
        workoutData = response.optJSONObject("workoutData")
    )
}
