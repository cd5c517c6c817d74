package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.BuildConfig
import com.torvalia.app.data.TorvaLiaAccountClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GymViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * If the device signer can't be built, the error is recorded and the client gets a null
     * signer, so the view model is still created.
     */
    private val accountClient = TorvaLiaAccountClient(
        baseUrl = BuildConfig.TORVALIA_SERVER_URL,
        requestSigner = runCatching { DeviceRequestSigner(application.applicationContext) }.getOrElse { error ->
            AutoSyncSecurityStatus.recordDeviceSignerError(application.applicationContext, error)
            null
        },
    )

    /**
     * accountClientConfigured is read once here and is not updated later.
     */
    private val _uiState = MutableStateFlow(
        GymUiState(
            accountAuth = AccountAuthState(
                accountClientConfigured = accountClient.isConfigured,
            ),
        ),
    )

    fun refreshRoom() {
        val roomId = _uiState.value.messaging.selectedRoom?.room?.id ?: return
        if (_uiState.value.accountAuth.account == null) return
        // A failed fetch leaves the state unchanged and shows no error.
        viewModelScope.launch {
            runCatching { accountClient.getRoom(roomId) }.onSuccess { detail ->
                _uiState.update { current ->
                    // Only apply the result if the same room is still selected.
                    if (current.messaging.selectedRoom?.room?.id == roomId) {
                        current.copy(
                            messaging = current.messaging.copy(
                                selectedRoom = detail,
                            ),
                        )
                    } else {
                        current
                    }
                }
            }
        }
    }

    /**
     * Error and notice are cleared too, so messages from this room don't carry over to the next
     * one.
     */
    fun closeRoom() {
        _uiState.update { current ->
            current.copy(
                messaging = current.messaging.copy(
                    selectedRoom = null,
                    error = null,
                    notice = null,
                ),
            )
        }
    }

    fun createRoom(name: String, description: String) {
        // isSending is set before the launch, so a repeated tap before the request finishes
        // returns here instead of creating a second room. Both outcomes clear it again.
        if (_uiState.value.messaging.isSending) return
        _uiState.update { current ->
            current.copy(
                messaging = current.messaging.copy(
                    isSending = true,
                    error = null,
                ),
            )
        }
        viewModelScope.launch {
            runCatching { accountClient.createRoom(name, description) }.onSuccess { detail ->
                _uiState.update { current ->
                    current.copy(
                        messaging = current.messaging.copy(
                            selectedRoom = detail,
                            isSending = false,
                            notice = "اتاق ساخته شد.",
                        ),
                    )
                }
                // The created room is selected first, then the wider messaging state is refreshed.
                refreshMessaging()
            }.onFailure { error ->
                _uiState.update { current ->
                    current.copy(
                        messaging = current.messaging.copy(
                            isSending = false,
                            error = messagingError(error),
                        ),
                    )
                }
            }
        }
    }

    fun requestRoomJoin() {
        // The room is captured now, and the response replaces selectedRoom whatever is selected
        // when it arrives.
        val room = _uiState.value.messaging.selectedRoom ?: return
        viewModelScope.launch {
            runCatching { accountClient.requestRoomJoin(room.room.id) }.onSuccess { detail ->
                _uiState.update { current ->
                    current.copy(
                        messaging = current.messaging.copy(
                            selectedRoom = detail,
                            notice = "درخواست عضویت ارسال شد.",
                        ),
                    )
                }
                refreshMessaging()
            }.onFailure { error ->
                _uiState.update { current ->
                    current.copy(
                        messaging = current.messaging.copy(
                            error = messagingError(error),
                        ),
                    )
                }
            }
        }
    }

}
