/*
 * Sends a decision string about one room member with a PATCH and returns the updated room detail
 * parsed from the reply.
 */
package com.torvalia.app.data

import org.json.JSONObject

suspend fun TorvaLiaAccountClient.decideRoomMember(roomId: String, userId: String, decision: String): TorvaLiaRoomDetail {
    // Both ids are checked before they go into the path.
    requirePublicId(roomId)
    requirePublicId(userId)
    return request(
        path = "/v1/rooms/$roomId/members/$userId",
        method = "PATCH",
        body = JSONObject().put("decision", decision),
        authenticated = true
    ).toRoomDetail()
}
