/*
 * Renders the messaging hub from a MessagingUiState it never changes itself: every action goes out
 * through a callback, and the caller is expected to send back a new state. The only local state is
 * the selected tab and whether the create-room dialog is open. The lazy list shows the error and
 * notice first. Then it shows exactly one view, checked in this order: the open direct
 * conversation, the open room (built by roomItems), the users-and-chats tab, or the rooms tab.
 * Both conversation views share messageItems for the message list and MessageInput for the text
 * field and send button.
 */
package com.torvalia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.data.TorvaLiaAccount
import com.torvalia.app.data.TorvaLiaMessage
import com.torvalia.app.data.TorvaLiaRoomDetail

/**
 * Short alias for the object that holds this screen's fixed label, header and card composables.
 */
private val labels = ComposableSingletonsMessagingScreen

/**
 * Users and direct chats in one tab, rooms in the other; an open conversation or room takes the
 * place of the lists until it is closed.
 */
@Composable
fun MessagingScreen(
    state: MessagingUiState,
    account: TorvaLiaAccount?,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onUserSearchQueryChange: (String) -> Unit,
    onSearchUsers: () -> Unit,
    onOpenUser: (String) -> Unit,
    onOpenThread: (String) -> Unit,
    onCloseDirect: () -> Unit,
    onSendDirect: (String) -> Unit,
    onRoomSearchQueryChange: (String) -> Unit,
    onSearchRooms: () -> Unit,
    onOpenRoom: (String) -> Unit,
    onCloseRoom: () -> Unit,
    onCreateRoom: (String, String) -> Unit,
    onRequestJoin: () -> Unit,
    onInvite: (String) -> Unit,
    onDecideMember: (String, String) -> Unit,
    onKick: (String) -> Unit,
    onSendRoom: (String) -> Unit,
) {
    // Back anywhere on this screen calls onBack, even while a conversation or room is open; only
    // their close buttons return to the lists.
    BackHandler(onBack = onBack)
    // 0 is the users-and-chats tab and 1 is the rooms tab; the value is kept while a conversation
    // is open, so closing it returns to the same tab.
    var tab by remember { mutableIntStateOf(0) }
    var creatingRoom by remember { mutableStateOf(false) }
    // Read into locals so the when branches below can test and smart-cast them.
    val direct = state.selectedDirect
    val room = state.selectedRoom
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            OutlinedButton(onClick = onBack, content = labels.backLabel)
            // Refresh is disabled while state.isLoading is true, so a new load cannot start while
            // one is in progress.
            OutlinedButton(onClick = onRefresh, enabled = !state.isLoading, content = labels.refreshLabel)
        }
        TabRow(selectedTabIndex = tab) {
            Tab(selected = tab == 0, onClick = { tab = 0 }, text = labels.usersAndChatTabLabel)
            Tab(selected = tab == 1, onClick = { tab = 1 }, text = labels.roomsTabLabel)
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The error card and notice come before whichever view follows, so they show above a
            // conversation or room too.
            state.errorMessage?.let { error ->
                item { AppStateCard(appStateKindForError(error), "عملیات انجام نشد", error) }
            }
            state.notice?.let { notice -> item { AppSuccessNotice(notice) } }
            when {
                // The open direct conversation takes priority over an open room, and the tabs show
                // only when neither is open.
                direct != null -> {
                    item {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(
                                direct.partner?.displayName ?: "گفت\u200cوگو",
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold,
                            )
                            OutlinedButton(onClick = onCloseDirect, content = labels.closeConversationLabel)
                        }
                    }
                    messageItems(direct.messages, account)
                    // Sending is disabled while state.isSending is true; MessageInput also keeps
                    // it off for a blank message.
                    item { MessageInput(labels.directMessageFieldLabel, labels.sendDirectMessageLabel, !state.isSending, onSendDirect) }
                }
                room != null -> roomItems(room, state, account, onCloseRoom, onRequestJoin, onInvite, onDecideMember, onKick, onSendRoom, onUserSearchQueryChange, onSearchUsers)
                tab == 0 -> {
                    // Every change updates the query and starts a search at once, with no wait
                    // between keystrokes.
                    item { SearchField(state.userSearchQuery, { onUserSearchQueryChange(it); onSearchUsers() }, labels.userSearchLabel, labels.userSearchPlaceholder) }
                    // Results show whenever the list is non-empty. The no-users card shows only
                    // when a non-blank query found nothing, and an empty blank search shows
                    // neither.
                    if (state.users.isNotEmpty()) {
                        item(content = labels.searchResultsHeader)
                        val users = state.users
                        // Each row's content is built from the whole list and called with this
                        // item scope and its index; only the user's id goes up to onOpenUser.
                        items(users.size) { index -> DirectUserItemContent(users) { onOpenUser(it.id) }(this, index) }
                    } else if (state.userSearchQuery.isNotBlank()) {
                        item(content = labels.noUsersFoundCard)
                    }
                    item(content = labels.recentConversationsHeader)
                    if (state.directThreads.isEmpty()) {
                        item(content = labels.noConversationsCard)
                    } else {
                        val threads = state.directThreads
                        items(threads.size) { index -> DirectThreadItemContent(threads) { onOpenThread(it.id) }(this, index) }
                    }
                }
                else -> {
                    item { SearchField(state.roomSearchQuery, { onRoomSearchQueryChange(it); onSearchRooms() }, labels.roomSearchLabel) }
                    // Only an account whose role is "coach" sees the new-room button; with no
                    // account it is hidden.
                    if (account?.role == "coach") {
                        item { OutlinedButton(onClick = { creatingRoom = true }, content = labels.newRoomLabel) }
                    }
                    item(content = labels.visibleRoomsHeader)
                    if (state.rooms.isEmpty()) {
                        item(content = labels.noRoomsFoundCard)
                    } else {
                        val rooms = state.rooms
                        items(rooms.size) { index ->
                            val summary = rooms[index]
                            OutlinedButton(
                                onClick = RoomOpenClick(onOpenRoom, summary),
                                modifier = Modifier.fillMaxWidth(),
                                content = { RoomSummaryButtonContent(summary)(this) },
                            )
                        }
                    }
                }
            }
        }
    }
    // The dialog is placed outside the LazyColumn and drawn over the screen while creatingRoom is
    // true.
    if (creatingRoom) {
        // These fields are remembered inside the if block, so they are dropped when the dialog
        // closes and start empty each time it opens.
        var name by remember { mutableStateOf("") }
        var description by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { creatingRoom = false },
            title = labels.createCoachRoomTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = labels.roomNameLabel, singleLine = true)
                    OutlinedTextField(description, { description = it }, Modifier.fillMaxWidth(), label = labels.roomDescriptionLabel)
                }
            },
            confirmButton = {
                TextButton(
                    onClick = { onCreateRoom(name, description); creatingRoom = false },
                    enabled = name.isNotBlank(),
                    content = labels.createRoomConfirmLabel,
                )
            },
            dismissButton = { TextButton(onClick = { creatingRoom = false }, content = labels.cancelCreateRoomLabel) },
        )
    }
}

/**
 * Adds the open room's items to the list: a header with the name and the viewer's status, join and
 * invite actions, owner controls, then messages and input. Each section is gated by its own flag
 * on detail, so a viewer can, for example, see messages without being allowed to send.
 */
private fun LazyListScope.roomItems(
    detail: TorvaLiaRoomDetail,
    state: MessagingUiState,
    account: TorvaLiaAccount?,
    onCloseRoom: () -> Unit,
    onRequestJoin: () -> Unit,
    onInvite: (String) -> Unit,
    onDecideMember: (String, String) -> Unit,
    onKick: (String) -> Unit,
    onSendRoom: (String) -> Unit,
    onUserSearchQueryChange: (String) -> Unit,
    onSearchUsers: () -> Unit,
) {
    item {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Column(modifier = Modifier.weight(1f)) {
                Text(detail.room.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text(roomStatusLabel(detail.room.membershipStatus), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
            OutlinedButton(onClick = onCloseRoom, content = labels.closeRoomLabel)
        }
    }
    // The join-request button shows only when the room allows the viewer to request.
    if (detail.room.canRequest) {
        item { OutlinedButton(onClick = onRequestJoin, content = labels.requestMembershipLabel) }
    }
    // Accepting an invite calls the same onRequestJoin as a join request. Rejecting sends the
    // viewer's own id with "reject" to onDecideMember, so with no account only the accept button
    // shows.
    if (detail.room.canAcceptInvite) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onRequestJoin, content = labels.acceptInviteLabel)
                account?.let { me -> OutlinedButton(onClick = { onDecideMember(me.id, "reject") }, content = labels.rejectLabel) }
            }
        }
    }
    if (detail.isOwner) {
        // The owner's own row is left out by comparing against account?.id. For example, with
        // members me (owner), B pending and C member, the rows are B with accept and reject, and C
        // with remove.
        val others = detail.members.filter { it.userId != account?.id }
        items(others.size) { index ->
            val member = others[index]
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    "${member.user?.displayName ?: member.userId} · ${roomStatusLabel(member.status)}",
                    modifier = Modifier.weight(1f),
                    fontSize = 12.sp,
                )
                // Only "pending" and "requested" get accept and reject; every other status,
                // including "invited", gets a remove button calling onKick.
                if (member.status == "pending" || member.status == "requested") {
                    OutlinedButton(onClick = { onDecideMember(member.userId, "accept") }, content = labels.acceptMemberLabel)
                    OutlinedButton(onClick = { onDecideMember(member.userId, "reject") }, content = labels.rejectLabel)
                } else {
                    OutlinedButton(onClick = { onKick(member.userId) }, content = labels.removeMemberLabel)
                }
            }
        }
        // This search shares userSearchQuery and the user results with the users tab, so typing
        // here also changes that tab's search.
        item { SearchField(state.userSearchQuery, { onUserSearchQueryChange(it); onSearchUsers() }, labels.inviteUserSearchLabel) }
        // Users already listed as members are left out whatever their status, so invited or
        // pending users are not offered again.
        val invitable = state.users.filter { user -> detail.members.none { it.userId == user.id } }
        items(invitable.size) { index ->
            val user = invitable[index]
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(user.displayName, modifier = Modifier.weight(1f))
                OutlinedButton(onClick = { onInvite(user.id) }, content = labels.inviteLabel)
            }
        }
    }
    // Messages and the input are gated separately, by canViewMessages and canSend.
    if (detail.canViewMessages) messageItems(detail.messages, account)
    if (detail.canSend) {
        item { MessageInput(labels.roomMessageFieldLabel, labels.sendRoomMessageLabel, !state.isSending, onSendRoom) }
    }
}

/** A one-line search box that searches again on every change. */
@Composable
private fun SearchField(
    value: String,
    onValueChange: (String) -> Unit,
    label: @Composable () -> Unit,
    placeholder: (@Composable () -> Unit)? = null,
) {
    OutlinedTextField(value, onValueChange, Modifier.fillMaxWidth(), label = label, placeholder = placeholder, singleLine = true)
}

/**
 * With no messages it adds a single hint item and no rows.
 */
private fun LazyListScope.messageItems(messages: List<TorvaLiaMessage>, account: TorvaLiaAccount?) {
    if (messages.isEmpty()) {
        item(content = labels.noMessagesHint)
        return
    }
    items(messages.size) { index ->
        val message = messages[index]
        // A message counts as mine when its sender id equals the account id; mine and others' use
        // different container colours.
        val mine = message.senderId == account?.id
        TorvaLiaCard(
            modifier = Modifier.fillMaxWidth(),
            containerColor = if (mine) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
        ) {
            Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // With no sender, the name line is empty rather than left out.
                Text(message.sender?.displayName.orEmpty(), fontWeight = FontWeight.Bold, fontSize = 11.sp)
                Text(message.body)
            }
        }
    }
}

/**
 * The typed body is local to this input. Send passes it trimmed and then clears the field, for
 * example "  hi " is sent as "hi". The button stays off while enabled is false or the body is
 * blank or whitespace-only.
 */
@Composable
private fun MessageInput(
    label: @Composable () -> Unit,
    sendLabel: @Composable RowScope.() -> Unit,
    enabled: Boolean,
    onSend: (String) -> Unit,
) {
    var body by remember { mutableStateOf("") }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(body, { body = it }, Modifier.weight(1f), label = label)
        OutlinedButton(
            onClick = { onSend(body.trim()); body = "" },
            enabled = enabled && body.isNotBlank(),
            content = sendLabel,
        )
    }
}
