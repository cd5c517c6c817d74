/*
 * Invites a user to a room by POSTing the user id and returns the updated room detail.
 */
package com.torvalia.app.data

import org.json.JSONObject

internal suspend fun TorvaLiaAccountClient.inviteRoomMember(roomId: String, userId: String): TorvaLiaRoomDetail {
    requirePublicId(roomId)
    requirePublicId(userId)
    return request("/v1/rooms/$roomId/invite", "POST", JSONObject().put("userId", userId), true).toRoomDetail()
}
