package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.TorvaLiaAccountClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Member and message actions work on the selected room's id. On success the returned detail
 * replaces selectedRoom, and any thrown error becomes text in messaging.error instead of escaping
 * the coroutine.
 */
class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val accountClient: TorvaLiaAccountClient
    private val _uiState: MutableStateFlow<GymUiState>

    private companion object

    fun inviteRoomMember(userId: String) {
        // With no room selected the action does nothing and shows no error.
        val room = _uiState.value.messaging.selectedRoom ?: return
        viewModelScope.launch {
            runCatching { accountClient.inviteRoomMember(room.room.id, userId) }
                .onSuccess { detail ->
                    _uiState.update {
                        // update re-runs its lambda until its compare-and-set succeeds, so results
                        // from concurrent requests each apply to the latest state without
                        // overwriting one another's fields.
                        it.copy(
                            messaging = it.messaging.copy(
                                selectedRoom = detail,
                                notice = "دعوت‌نامه ارسال شد.",
                            ),
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            messaging = it.messaging.copy(
                                error = messagingError(error),
                            ),
                        )
                    }
                }
        }
    }

    fun decideRoomMember(userId: String, decision: String) {
        val room = _uiState.value.messaging.selectedRoom ?: return
        viewModelScope.launch {
            runCatching { accountClient.decideRoomMember(room.room.id, userId, decision) }
                .onSuccess { detail ->
                    _uiState.update {
                        // A decision clears any earlier notice, so one left by an invite or kick
                        // doesn't linger.
                        it.copy(
                            messaging = it.messaging.copy(
                                selectedRoom = detail,
                                notice = null,
                            ),
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            messaging = it.messaging.copy(
                                error = messagingError(error),
                            ),
                        )
                    }
                }
        }
    }

    fun kickRoomMember(userId: String) {
        val room = _uiState.value.messaging.selectedRoom ?: return
        viewModelScope.launch {
            runCatching { accountClient.kickRoomMember(room.room.id, userId) }
                .onSuccess { detail ->
                    _uiState.update {
                        it.copy(
                            messaging = it.messaging.copy(
                                selectedRoom = detail,
                                notice = "کاربر از اتاق خارج شد.",
                            ),
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            messaging = it.messaging.copy(
                                error = messagingError(error),
                            ),
                        )
                    }
                }
        }
    }

    fun sendRoomMessage(body: String) {
        val room = _uiState.value.messaging.selectedRoom ?: return
        // Only one message is sent at a time.
        if (_uiState.value.messaging.isSending) return
        // isSending is set before launching, so a second call made before the request finishes
        // returns at the guard above. Both outcomes reset it to false; otherwise sending would
        // stay blocked.
        _uiState.update {
            it.copy(
                messaging = it.messaging.copy(
                    isSending = true,
                    error = null,
                ),
            )
        }
        viewModelScope.launch {
            runCatching { accountClient.sendRoomMessage(room.room.id, body) }
                .onSuccess { detail ->
                    _uiState.update {
                        it.copy(
                            messaging = it.messaging.copy(
                                selectedRoom = detail,
                                isSending = false,
                                notice = null,
                            ),
                        )
                    }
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
}
