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
    private val _uiState = MutableStateFlow(GymUiState())
    private val accountClient = TorvaLiaAccountClient(application)

    fun startRewardedAd() {
        val accountState = _uiState.value.accountAuth
        // Starting needs a signed-in account and no start or completion in flight, which stops
        // duplicate requests.
        if (accountState.account == null || accountState.rewardedAd.isStarting || accountState.rewardedAd.isCompleting) return
        _uiState.update {
            // Replacing the whole ad state discards any earlier offer and message.
            it.copy(
                accountAuth = it.accountAuth.copy(
                    rewardedAd = RewardedAdUiState(isStarting = true)
                )
            )
        }
        viewModelScope.launch {
            runCatching { accountClient.startRewardedAd() }
                .onSuccess { offer ->
                    _uiState.update {
                        it.copy(accountAuth = it.accountAuth.copy(rewardedAd = RewardedAdUiState(offer = offer)))
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // Only TorvaLiaAccountException messages reach the user; any other error
                        // shows the fixed fallback text.
                        it.copy(
                            accountAuth = it.accountAuth.copy(
                                rewardedAd = RewardedAdUiState(lastMessage = (error as? TorvaLiaAccountException)?.message ?: "تبلیغ آماده نشد.")
                            )
                        )
                    }
                }
        }
    }

    fun completeRewardedAd() {
        val accountState = _uiState.value.accountAuth
        val offer = accountState.rewardedAd.offer ?: return
        // An offer without a rewardId cannot be completed.
        val rewardId = offer.rewardId ?: return
        if (accountState.rewardedAd.isCompleting) return
        _uiState.update {
            // The offer is kept while completing, so a failed attempt still has its rewardId.
            it.copy(
                accountAuth = it.accountAuth.copy(
                    rewardedAd = it.accountAuth.rewardedAd.copy(isCompleting = true, lastMessage = null)
                )
            )
        }
        viewModelScope.launch {
            runCatching { accountClient.completeRewardedAd(rewardId) }
                .onSuccess { result ->
                    _uiState.update {
                        // On success the server's account replaces the local one and the offer is
                        // dropped, so the same rewardId cannot be completed twice from this state.
                        it.copy(
                            accountAuth = it.accountAuth.copy(
                                account = result.account,
                                rewardedAd = RewardedAdUiState(
                                    lastMessage = "${result.reward.amountRials.formatRials()} ریال اعتبار اضافه شد."
                                )
                            )
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // On failure the offer and its rewardId are kept, so the user can retry
                        // completion.
                        it.copy(
                            accountAuth = it.accountAuth.copy(
                                rewardedAd = it.accountAuth.rewardedAd.copy(
                                    isCompleting = false,
                                    lastMessage = (error as? TorvaLiaAccountException)?.message ?: "ثبت تماشای تبلیغ انجام نشد."
                                )
                            )
                        )
                    }
                }
        }
    }

    fun deleteRemoteAccountData() {
        if (accountClient.savedSession == null) {
            _uiState.update { it.copy(syncMessage = "برای حذف داده‌های سرور ابتدا وارد حساب شوید.") }
            return
        }
        // Deleting is refused while a sync runs; the user must retry afterwards.
        if (_uiState.value.accountAuth.isSyncing) {
            _uiState.update { it.copy(syncMessage = "همگام‌سازی در حال انجام است؛ پس از پایان دوباره حذف داده‌های سرور را بزنید.") }
            return
        }
        viewModelScope.launch {
            // runCatching turns every failure into the same generic message.
            val result = runCatching { accountClient.deleteSyncedData() }
            _uiState.update {
                it.copy(
                    syncMessage = if (result.isSuccess)
                        "داده‌های همگام‌شده، عکس‌ها و تاریخچه هوشمند از سرور حذف شدند؛ نسخه محلی گوشی باقی است."
                    else
                        "حذف داده‌های سرور انجام نشد؛ اتصال اینترنت و ورود حساب را بررسی کنید."
                )
            }
        }
    }

    private companion object
}
