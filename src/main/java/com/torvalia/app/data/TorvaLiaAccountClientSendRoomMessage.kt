/*
 * Posts a trimmed message body to a room and returns the refreshed room detail.
 */
package com.torvalia.app.data

import org.json.JSONObject

internal suspend fun TorvaLiaAccountClient.sendRoomMessage(roomId: String, body: String): TorvaLiaRoomDetail {
    requirePublicId(roomId)
    return request("/v1/rooms/$roomId/messages", "POST", JSONObject().put("body", body.trim()), true).toRoomDetail()
}
