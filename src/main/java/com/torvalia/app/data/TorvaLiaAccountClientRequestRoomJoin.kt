/*
 * Asks to join a room by POSTing an empty body and returns the updated room detail.
 */
package com.torvalia.app.data

import org.json.JSONObject

internal suspend fun TorvaLiaAccountClient.requestRoomJoin(roomId: String): TorvaLiaRoomDetail {
    requirePublicId(roomId)
    return request("/v1/rooms/$roomId/request", "POST", JSONObject(), true).toRoomDetail()
}
