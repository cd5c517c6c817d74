/*
 * Immutable snapshot of the messaging screen: user and room lists with their own search queries,
 * direct threads, the opened direct or room detail, and status flags and messages.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.TorvaLiaDirectThread
import com.torvalia.app.data.TorvaLiaDirectThreadDetail
import com.torvalia.app.data.TorvaLiaMessagingUser
import com.torvalia.app.data.TorvaLiaRoomDetail
import com.torvalia.app.data.TorvaLiaRoomSummary

/**
 * Every field has a default, so MessagingUiState() is an empty, idle state; a null selection,
 * error or notice means none is present, and the three Boolean flags are independent of one
 * another.
 */
data class MessagingUiState(
    val users: List<TorvaLiaMessagingUser> = emptyList(),
    val userSearchQuery: String = "",
    val directThreads: List<TorvaLiaDirectThread> = emptyList(),
    val selectedDirect: TorvaLiaDirectThreadDetail? = null,
    val rooms: List<TorvaLiaRoomSummary> = emptyList(),
    val roomSearchQuery: String = "",
    val selectedRoom: TorvaLiaRoomDetail? = null,
    val isLoading: Boolean = false,
    val isDetailLoading: Boolean = false,
    val isSending: Boolean = false,
    val errorMessage: String? = null,
    val notice: String? = null
)
