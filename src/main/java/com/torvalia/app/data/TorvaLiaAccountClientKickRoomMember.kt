/*
 * Removes a member from a room with a DELETE on the member path and returns the room detail.
 */
package com.torvalia.app.data

internal suspend fun TorvaLiaAccountClient.kickRoomMember(roomId: String, userId: String): TorvaLiaRoomDetail {
    requirePublicId(roomId)
    requirePublicId(userId)
    return request("/v1/rooms/$roomId/members/$userId", "DELETE", null, true).toRoomDetail()
}
