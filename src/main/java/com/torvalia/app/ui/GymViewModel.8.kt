package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.TorvaLiaAccountClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val accountClient: TorvaLiaAccountClient = HttpTorvaLiaAccountClient(
        baseUrl = RemoteConfig.backendBaseUrl,
    )
    /**
     * Every change goes through update, so coroutines that finish at the same time each read and
     * write the latest state.
     */
    private val _uiState = MutableStateFlow(GymUiState())

    fun searchMessagingUsers() {
        val state = _uiState.value
        // When signed out, searching does nothing and the state stays unchanged.
        if (state.accountAuth.account == null) return
        // The query is read at call time. Edits made while the request runs don't change it.
        val query = state.messaging.userSearchQuery
        viewModelScope.launch {
            runCatching { accountClient.searchMessageUsers(query = query) }
                .onSuccess { users ->
                    _uiState.update { current ->
                        current.copy(
                            messaging = current.messaging.copy(
                                searchResults = users,
                                errorMessage = null,
                            ),
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update { current ->
                        current.copy(
                            messaging = current.messaging.copy(
                                errorMessage = messagingError(error),
                            ),
                        )
                    }
                }
        }
    }

    fun openDirectConversation(userId: String) {
        // Only one thread detail loads at a time, and both open functions share this flag. It is
        // set synchronously below, before the launch, so a second tap made before the request
        // returns is dropped.
        if (_uiState.value.messaging.isDetailLoading) return
        // Old error and status messages are cleared up front so they don't stay next to the new
        // request.
        _uiState.update { current ->
            current.copy(
                messaging = current.messaging.copy(
                    isDetailLoading = true,
                    errorMessage = null,
                    statusMessage = null,
                ),
            )
        }
        viewModelScope.launch {
            runCatching { accountClient.openDirectThread(counterpartUserId = userId) }
                .onSuccess { thread ->
                    _uiState.update { current ->
                        current.copy(
                            messaging = current.messaging.copy(
                                selectedDirect = thread,
                                isDetailLoading = false,
                            ),
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update { current ->
                        current.copy(
                            messaging = current.messaging.copy(
                                isDetailLoading = false,
                                errorMessage = messagingError(error),
                            ),
                        )
                    }
                }
        }
    }

    fun openDirectConversationById(threadId: String) {
        // Shares the isDetailLoading guard with openDirectConversation, so opening by user and
        // opening by id can't race each other.
        if (_uiState.value.messaging.isDetailLoading) return
        _uiState.update { current ->
            current.copy(
                messaging = current.messaging.copy(
                    isDetailLoading = true,
                    errorMessage = null,
                    statusMessage = null,
                ),
            )
        }
        viewModelScope.launch {
            runCatching { accountClient.getDirectThread(threadId = threadId) }
                .onSuccess { thread ->
                    _uiState.update { current ->
                        current.copy(
                            messaging = current.messaging.copy(
                                selectedDirect = thread,
                                isDetailLoading = false,
                            ),
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update { current ->
                        current.copy(
                            messaging = current.messaging.copy(
                                isDetailLoading = false,
                                errorMessage = messagingError(error),
                            ),
                        )
                    }
                }
        }
    }

    fun refreshDirectConversation() {
        val current = _uiState.value.messaging.selectedDirect ?: return
        // selectedDirect may hold no thread yet, and a refresh needs its id.
        val threadId = current.thread?.id ?: return
        if (_uiState.value.accountAuth.account == null) return
        viewModelScope.launch {
            // A failed refresh is ignored. No loading flag or error is set, and the thread already
            // shown stays as it was.
            runCatching { accountClient.getDirectThread(threadId = threadId) }
                .onSuccess { thread ->
                    _uiState.update { state ->
                        // Only apply the result if the same thread is still open.
                        if (state.messaging.selectedDirect?.thread?.id == threadId) {
                            state.copy(
                                messaging = state.messaging.copy(
                                    selectedDirect = thread,
                                ),
                            )
                        } else {
                            // The user closed or switched threads while the request ran, so the
                            // stale result is dropped.
                            state
                        }
                    }
                }
        }
    }

    fun closeDirectConversation() {
        _uiState.update { current ->
            current.copy(
                messaging = current.messaging.copy(
                    selectedDirect = null,
                    errorMessage = null,
                    statusMessage = null,
                ),
            )
        }
    }

    private companion object
}
