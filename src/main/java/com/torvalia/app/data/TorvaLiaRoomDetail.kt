/*
 * A room summary with owner, message-viewing and sending flags, plus the room's members and
 * messages.
 */
package com.torvalia.app.data

data class TorvaLiaRoomDetail(
    val room: TorvaLiaRoomSummary,
    val isOwner: Boolean,
    val canViewMessages: Boolean,
    val canSend: Boolean,
    val members: List<TorvaLiaRoomMember>,
    val messages: List<TorvaLiaMessage>,
)
