/*
 * Renders a room summary as three left-aligned lines inside a button row. The lines are the bold
 * room name, the description, and a small muted line giving the owner, the member count and the
 * membership status.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.data.TorvaLiaRoomSummary

internal class RoomSummaryButtonContent(
    private val room: TorvaLiaRoomSummary,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = room.name,
                fontWeight = FontWeight.Bold,
            )
            // A blank or whitespace-only description is replaced by a fixed fallback text, and
            // long text is cut to two lines.
            Text(
                text = room.description.ifBlank { "اتاق گفت\u200cوگوی WellO" },
                fontSize = 12.sp,
                maxLines = 2,
            )
            // A missing owner falls back to a fixed label in place of a display name, and the
            // status text comes from roomStatusLabel.
            Text(
                text = "مدیر: ${room.owner?.displayName ?: "مربی"} · ${room.memberCount} عضو · ${roomStatusLabel(room.membershipStatus)}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
            )
        }
    }
}
