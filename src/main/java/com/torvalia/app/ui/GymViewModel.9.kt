package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.TorvaLiaAccountClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private companion object

    private val accountAuth = TorvaLiaAccountAuth(application)
    private val accountClient = TorvaLiaAccountClient(accountAuth)
    private val _uiState = MutableStateFlow(
        GymUiState(
            accountAuth = AccountAuthUiState(email = accountAuth.getSavedEmail())
        )
    )
    val uiState: StateFlow<GymUiState> = _uiState.asStateFlow()

    fun sendDirectMessage(body: String) {
        // The thread is captured now, so the reply goes to the thread selected at send time even
        // if the selection changes mid-request.
        val activeThread = _uiState.value.messaging.selectedDirect ?: return
        // The flag is set before launching, so a repeated tap sees it and is ignored instead of
        // sending the body twice.
        if (_uiState.value.messaging.isSending) return
        _uiState.update { it.copy(messaging = it.messaging.copy(isSending = true, error = null)) }
        viewModelScope.launch {
            runCatching { accountClient.sendDirectMessage(activeThread.thread.id, body) }
                .onSuccess { thread ->
                    _uiState.update {
                        it.copy(
                            messaging = it.messaging.copy(
                                selectedDirect = thread,
                                isSending = false,
                                notice = null,
                            ),
                        )
                    }
                    // Runs only after a successful send; failures skip it.
                    refreshMessaging()
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            messaging = it.messaging.copy(
                                isSending = false,
                                error = messagingError(error),
                            ),
                        )
                    }
                }
        }
    }

    fun updateMessagingRoomSearchQuery(query: String) {
        _uiState.update {
            // Input is cut to 100 characters, so a 150-character paste keeps only the first 100.
            it.copy(messaging = it.messaging.copy(roomSearchQuery = query.take(100)))
        }
    }

    fun searchMessagingRooms() {
        // Without an account this does nothing and sets no error.
        if (_uiState.value.accountAuth.account == null) return
        // The query is read before launching, so later edits do not change this request.
        val query = _uiState.value.messaging.roomSearchQuery
        // Searches have no in-flight guard; when several overlap, whichever finishes last sets the
        // rooms.
        viewModelScope.launch {
            runCatching { accountClient.listRooms(query) }
                .onSuccess { rooms ->
                    _uiState.update {
                        it.copy(messaging = it.messaging.copy(rooms = rooms, error = null))
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(messaging = it.messaging.copy(error = messagingError(error)))
                    }
                }
        }
    }

    fun openRoom(roomId: String) {
        // Only one room load runs at a time; a second call while loading is dropped, even for a
        // different room id.
        if (_uiState.value.messaging.isDetailLoading) return
        _uiState.update {
            it.copy(
                messaging = it.messaging.copy(
                    isDetailLoading = true,
                    error = null,
                    notice = null,
                ),
            )
        }
        viewModelScope.launch {
            runCatching { accountClient.getRoom(roomId) }
                .onSuccess { room ->
                    _uiState.update {
                        it.copy(
                            messaging = it.messaging.copy(
                                selectedRoom = room,
                                isDetailLoading = false,
                            ),
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            messaging = it.messaging.copy(
                                isDetailLoading = false,
                                error = messagingError(error),
                            ),
                        )
                    }
                }
        }
    }

}
