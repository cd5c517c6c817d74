/*
 * PATCHes an athlete's routine and returns the routine object from the response.
 */
package com.torvalia.app.data

import org.json.JSONObject

internal suspend fun TorvaLiaAccountClient.saveCoachRoutine(athleteId: String, payload: JSONObject): JSONObject {
    requirePublicId(athleteId)
    // Reparsing makes a copy of the payload, so adding the confirmation leaves the caller's object
    // unchanged.
    return request("/v1/coach/athletes/$athleteId/routine", "PATCH", JSONObject(payload.toString()).put("confirmation", "SEND_PROGRAM"), true).getJSONObject("routine")
}
