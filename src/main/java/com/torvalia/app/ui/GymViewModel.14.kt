package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.TorvaLiaAccountClient
import com.torvalia.app.data.TorvaLiaAccountException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val accountClient = TorvaLiaAccountClient()
    private val _uiState = MutableStateFlow(GymUiState())

    private companion object

    fun loginAccount(phone: String, password: String) {
        submitAccountAction {
            accountClient.login(phone, password)
        }
    }

    fun createGymAthlete(phone: String, displayName: String) {
        val account = _uiState.value.accountAuth.account
        val creation = _uiState.value.accountAuth.gymAthleteCreation
        // Only gym accounts may create athlete accounts, one request at a time.
        if (account?.role != "gym" || creation.isWorking || phone.isBlank() || displayName.isBlank()) return
        // Setting isWorking before launching makes a second tap, checked synchronously above,
        // return early instead of sending a duplicate request.
        _uiState.update {
            it.copy(
                accountAuth = it.accountAuth.copy(
                    gymAthleteCreation = creation.copy(isWorking = true, message = null, error = null),
                ),
            )
        }
        viewModelScope.launch {
            runCatching {
                accountClient.createAthleteForGym(phone, displayName)
            }.onSuccess { result ->
                _uiState.update {
                    // A fresh GymAthleteCreationUiState replaces the old one, so any field not
                    // passed here returns to its default.
                    it.copy(
                        accountAuth = it.accountAuth.copy(
                            gymAthleteCreation = GymAthleteCreationUiState(
                                message = "حساب ${result.athlete.phone} ساخته شد. ورزشکار باید از فراموشی رمز برای ساخت رمز استفاده کند.",
                            ),
                        ),
                    )
                }
            }.onFailure {
                // Only TorvaLiaAccountException messages reach the user; any other failure shows
                // the generic text.
                _uiState.update { current ->
                    current.copy(
                        accountAuth = current.accountAuth.copy(
                            gymAthleteCreation = GymAthleteCreationUiState(
                                error = (it as? TorvaLiaAccountException)?.message ?: "ساخت حساب ورزشکار انجام نشد.",
                            ),
                        ),
                    )
                }
            }
        }
    }

    fun requestPasswordReset(phone: String) {
        // This guard uses the shared accountAuth.isWorking flag, not gymAthleteCreation.isWorking,
        // so an athlete creation in progress does not block a reset request.
        if (_uiState.value.accountAuth.isWorking) return
        _uiState.update {
            it.copy(
                accountAuth = it.accountAuth.copy(
                    isWorking = true,
                    error = null,
                    passwordResetMessage = null,
                ),
            )
        }
        viewModelScope.launch {
            runCatching {
                accountClient.requestPasswordReset(phone)
            }.onSuccess { result ->
                _uiState.update {
                    // The trimmed phone is stored with the challenge id, and
                    // passwordResetCompleted is cleared so a new challenge starts unfinished. The
                    // message reads the same whether or not the account exists.
                    it.copy(
                        accountAuth = it.accountAuth.copy(
                            isWorking = false,
                            passwordResetChallenge = result.challengeId,
                            passwordResetPhone = phone.trim(),
                            passwordResetCompleted = false,
                            passwordResetMessage = "اگر حسابی با این شماره وجود داشته باشد، کد تأیید ارسال شد.",
                        ),
                    )
                }
            }.onFailure { throwable ->
                _uiState.update {
                    it.copy(
                        accountAuth = it.accountAuth.copy(
                            isWorking = false,
                            error = (throwable as? TorvaLiaAccountException)?.message ?: "ارسال کد بازیابی انجام نشد.",
                        ),
                    )
                }
            }
        }
    }

}
