package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.LocalAiModelManager
import com.torvalia.app.data.TorvaLiaAccountClient
import com.torvalia.app.data.TorvaLiaAccountException
import com.torvalia.app.model.PersonalHealthLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val _uiState = MutableStateFlow(GymUiState())

    private companion object

    private val accountClient = TorvaLiaAccountClient(application)

    private val localAiModelManager = LocalAiModelManager(application)
    private var automaticSyncDelayJob: Job? = null
    private var automaticSyncQueued = false
    private var accountSyncJob: Job? = null

    fun clearAccountError() = _uiState.update { it.copy(accountAuth = it.accountAuth.copy(errorText = null)) }

    fun onAppForeground() {
        // The model download is only scheduled while offline AI is enabled; foreground and
        // regained connectivity both re-check it.
        if (_uiState.value.settings.offlineAiEnabled) localAiModelManager.ensureDownloadScheduled()
        // Passes whether an automatic sync was queued earlier.
        requestAutomaticSync(automaticSyncQueued)
    }

    fun onInternetAvailable() {
        if (_uiState.value.settings.offlineAiEnabled) localAiModelManager.ensureDownloadScheduled()
        requestAutomaticSync(automaticSyncQueued)
    }

    fun confirmPasswordReset(phone: String, challengeId: String, code: String, newPassword: String) {
        // A second call while an account request runs is ignored, so only one auth operation is in
        // flight; the flag is cleared in both result branches.
        if (_uiState.value.accountAuth.isWorking) return
        _uiState.update { it.copy(accountAuth = it.accountAuth.copy(isWorking = true, errorText = null)) }
        viewModelScope.launch {
            // Only TorvaLiaAccountException messages reach the user; any other failure shows the
            // fixed fallback text.
            runCatching { accountClient.confirmPasswordReset(phone, challengeId, code, newPassword) }
                .onSuccess { _uiState.update { it.copy(accountAuth = it.accountAuth.copy(isWorking = false, passwordResetChallengeId = null, passwordResetCompleted = true, message = "رمز عبور با موفقیت تغییر کرد. اکنون می\u200cتوانید وارد شوید.")) } }
                .onFailure { error -> _uiState.update { it.copy(accountAuth = it.accountAuth.copy(isWorking = false, errorText = (error as? TorvaLiaAccountException)?.message ?: "کد بازیابی معتبر نیست.")) } }
        }
    }

    /**
     * Resets every password-reset field, so the flow starts over from the first step.
     */
    fun clearPasswordReset() = _uiState.update { it.copy(accountAuth = it.accountAuth.copy(errorText = null, passwordResetChallengeId = null, passwordResetPhone = null, passwordResetCompleted = false, message = null)) }

    fun syncAccountData() = startAccountSync(automatic = false)

    fun logoutAccount() {
        if (_uiState.value.accountAuth.isWorking) return
        // Drops any pending delayed sync and the queued flag so no automatic sync starts after
        // sign-out.
        automaticSyncDelayJob?.cancel()
        automaticSyncDelayJob = null
        automaticSyncQueued = false
        _uiState.update { it.copy(accountAuth = it.accountAuth.copy(isWorking = true, errorText = null)) }
        viewModelScope.launch {
            accountClient.logout()
            // Back to the sign-in screen with all account-bound state reset.
            _uiState.update {
                // Unlock flags are cleared per section while the other section fields are kept.
                it.copy(
                    appScreen = AppScreen.ACCOUNT_ACCESS,
                    accountProfile = null,
                    accountSession = null,
                    assistantChat = it.assistantChat.copy(isUnlocked = false),
                    workoutPlanner = it.workoutPlanner.copy(isUnlocked = false),
                    foodPlanner = it.foodPlanner.copy(isUnlocked = false),
                    personalHealthLog = PersonalHealthLog(),
                    syncStatusText = null,
                    syncErrorText = null,
                    isSyncing = false,
                    accountNotifications = emptyList(),
                    accountAuth = AccountAuthUiState(),
                    coachPanelState = CoachPanelUiState()
                )
            }
        }
    }

    fun deleteOwnAccount(password: String) {
        // A blank password returns without setting an error.
        if (_uiState.value.accountAuth.isWorking || password.isBlank()) return
        // Running and pending syncs are stopped before deletion so none runs against the account
        // being removed.
        accountSyncJob?.cancel()
        automaticSyncDelayJob?.cancel()
        automaticSyncQueued = false
        _uiState.update { it.copy(accountAuth = it.accountAuth.copy(isWorking = true, errorText = null)) }
        viewModelScope.launch {
            runCatching { accountClient.deleteOwnAccount(password) }
                .onSuccess { clearAllLocalData() }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(accountAuth = it.accountAuth.copy(
                            isWorking = false,
                            errorText = (error as? TorvaLiaAccountException)?.message ?: "حذف کامل حساب انجام نشد."
                        ))
                    }
                }
        }
    }

}
