/*
 * Loads a room's detail with authentication after requirePublicId checks the room id.
 */
package com.torvalia.app.data

suspend fun TorvaLiaAccountClient.getRoom(roomId: String): TorvaLiaRoomDetail {
    requirePublicId(roomId)
    return request("/v1/rooms/$roomId", "GET", null, true).toRoomDetail()
}
