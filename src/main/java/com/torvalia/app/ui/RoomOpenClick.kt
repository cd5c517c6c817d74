/*
 * A click handler that passes only the room's id, not the whole summary, to onOpenRoom.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.TorvaLiaRoomSummary

internal class RoomOpenClick(
    private val onOpenRoom: (String) -> Unit,
    private val room: TorvaLiaRoomSummary,
) : () -> Unit {
    override fun invoke() = onOpenRoom(room.id)
}
