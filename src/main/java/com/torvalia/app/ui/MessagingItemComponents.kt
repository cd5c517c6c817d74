/*
 * Provides the click handlers and row contents used by the messaging lists, plus the text shown
 * for a room membership status. Each click class binds one thread or user to a callback, so it can
 * stand wherever a no-argument click is expected. The two content composables place a bold title
 * over a smaller secondary line, in a full-width column meant to sit inside a button.
 * roomStatusLabel turns a membership status string into its label.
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
import com.torvalia.app.data.TorvaLiaDirectThread
import com.torvalia.app.data.TorvaLiaMessagingUser

/**
 * Invoking it with no arguments calls onOpenThread with the thread captured at construction.
 */
internal class DirectThreadOpenClick(
    private val onOpenThread: (TorvaLiaDirectThread) -> Unit,
    private val thread: TorvaLiaDirectThread,
) : () -> Unit {
    override fun invoke() = onOpenThread(thread)
}

/**
 * Same binding as DirectThreadOpenClick, for a user and onOpenUser.
 */
internal class DirectUserOpenClick(
    private val onOpenUser: (TorvaLiaMessagingUser) -> Unit,
    private val user: TorvaLiaMessagingUser,
) : () -> Unit {
    override fun invoke() = onOpenUser(user)
}

@Composable
internal fun RowScope.DirectThreadButtonContent(thread: TorvaLiaDirectThread) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(3.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // A thread with no partner gets the generic conversation title.
        Text(text = thread.partner?.displayName ?: "گفت\u200cوگو", fontWeight = FontWeight.Bold)
        // The preview line is left out when there is no last message, and maxLines = 1 keeps a
        // long body to one line.
        thread.lastMessage?.let {
            Text(text = it.body, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, maxLines = 1)
        }
    }
}

@Composable
internal fun RowScope.DirectUserButtonContent(user: TorvaLiaMessagingUser) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(3.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(text = user.displayName, fontWeight = FontWeight.Bold)
        // Only the exact role "coach" gets the coach label; any other role, including an unknown
        // one, shows the athlete label.
        Text(
            text = "${if (user.role == "coach") "مربی" else "ورزشکار"} · ${user.followerCount} دنبال\u200cکننده",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
        )
    }
}

/**
 * Several status spellings share a label, for example "active" and "accepted" both show as member;
 * any status not listed falls to the not-a-member label.
 */
internal fun roomStatusLabel(status: String): String = when (status) {
    "owner" -> "مدیر اتاق"
    "member", "active", "accepted" -> "عضو"
    "pending", "requested" -> "در انتظار تأیید"
    "invited" -> "دعوت\u200cشده"
    else -> "عضو نیستید"
}
