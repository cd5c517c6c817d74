package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.OfflineCreditLedgerStore
import com.torvalia.app.data.PendingCreditCharge
import com.torvalia.app.data.TorvaLiaAccountClient
import com.torvalia.app.data.TorvaLiaCreditCharge
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private companion object

    private val accountClient = TorvaLiaAccountClient()
    private val offlineCreditLedger = OfflineCreditLedgerStore(application)

    private val _uiState = MutableStateFlow(GymUiState())

    /**
     * Returns whether the session may start. Without a saved session nothing is charged and it is
     * allowed. A non-positive balance always blocks, even when the price is zero.
     */
    private fun consumeOfflineCredit(kind: String): Boolean {
        val savedSession = accountClient.getSavedSession() ?: return true
        val pricing = _uiState.value.accountAuth.billing.offlinePricing
        val amount = if (kind == "day") pricing.dayRials else pricing.exerciseRials
        val effectiveAccount = _uiState.value.accountAuth.account ?: savedSession.account
        if (effectiveAccount.creditBalanceRials <= 0L) {
            _uiState.update {
                it.copy(
                    premiumStatusText = "موجودی اعتبار شما مثبت نیست؛ ابتدا اعتبار تهیه کنید."
                )
            }
            openShop()
            return false
        }
        if (amount <= 0L) return true
        if (effectiveAccount.creditBalanceRials < amount) {
            _uiState.update {
                it.copy(
                    premiumStatusText = "اعتبار کافی نیست (${formatRials(amount)} ریال لازم است). از حساب، اعتبار تهیه کنید."
                )
            }
            // Only a day start opens the shop on a shortfall; an exercise start is just refused.
            if (kind == "day") openShop()
            return false
        }
        val createdAt = System.currentTimeMillis()
        // The day key follows the device's default time zone, so the once-per-day claim resets at
        // local midnight.
        val utcDay = if (kind == "day") localBillingDayKey(createdAt) else null
        // The day was already charged: only retry settling what is still pending.
        if (utcDay != null && !offlineCreditLedger.claimDayCharge(effectiveAccount.id, utcDay)) {
            settleOfflineCreditCharges()
            return true
        }
        val charge = PendingCreditCharge(kind = kind, createdAt = createdAt, amountRials = amount)
        // The charge is recorded before the cached balance drops, so settlement and rollback can
        // always find it.
        offlineCreditLedger.append(effectiveAccount.id, charge)
        val updatedAccount = effectiveAccount.copy(
            creditBalanceRials = effectiveAccount.creditBalanceRials - amount
        )
        accountClient.updateCachedAccount(updatedAccount)
        val label = if (kind == "day") "روز تمرین" else "حرکت"
        _uiState.update {
            it.copy(
                accountAuth = it.accountAuth.copy(
                    account = updatedAccount
                ),
                premiumStatusText = "$label آغاز شد؛ ${formatRials(amount)} ریال از اعتبار کسر می‌شود."
            )
        }
        // The lowered balance is optimistic; the server account from settlement replaces it.
        viewModelScope.launch {
            settleOfflineCreditCharges()
        }
        return true
    }

    /**
     * Refunds only the newest charge of this kind that is still pending. Once settled, nothing is
     * undone.
     */
    private fun rollbackLatestOfflineCredit(kind: String) {
        val savedSession = accountClient.getSavedSession() ?: return
        val charge = offlineCreditLedger.pending(savedSession.account.id)
            .lastOrNull { it.kind == kind }
            ?: return
        offlineCreditLedger.remove(savedSession.account.id, setOf(charge.id))
        val effectiveAccount = _uiState.value.accountAuth.account ?: savedSession.account
        val updatedAccount = effectiveAccount.copy(
            creditBalanceRials = effectiveAccount.creditBalanceRials + charge.amountRials
        )
        accountClient.updateCachedAccount(updatedAccount)
        _uiState.update {
            it.copy(accountAuth = it.accountAuth.copy(account = updatedAccount))
        }
    }

    private fun settleOfflineCreditCharges() {
        val savedSession = accountClient.getSavedSession() ?: return
        // The pending list is captured before the launch. Charges added later wait for the next
        // settlement.
        val pending = offlineCreditLedger.pending(savedSession.account.id)
        if (pending.isEmpty()) return
        viewModelScope.launch {
            // On failure the ledger is left as it is, so every charge is retried later.
            runCatching {
                accountClient.settleCreditCharges(
                    pending.map { TorvaLiaCreditCharge(it.id, it.kind, it.createdAt, it.amountRials) }
                )
            }.onSuccess { result ->
                val handled = result.acceptedIds + result.rejectedIds
                // Ids the server neither accepted nor rejected stay pending.
                offlineCreditLedger.remove(savedSession.account.id, handled)
                // A rejected day charge releases its claim, so that day can be charged again.
                pending.filter { it.id in result.rejectedIds && it.kind == "day" }
                    .forEach { charge ->
                        offlineCreditLedger.clearDayCharge(
                            savedSession.account.id,
                            localBillingDayKey(charge.createdAt)
                        )
                    }
                _uiState.update {
                    it.copy(
                        accountAuth = it.accountAuth.copy(
                            account = result.account
                        )
                    )
                }
                if (result.rejectedIds.isNotEmpty()) {
                    _uiState.update {
                        it.copy(
                            premiumStatusText = "برخی کسرهای آفلاین با موجودی سرور هماهنگ نشد؛ موجودی به‌روز شد."
                        )
                    }
                }
            }
        }
    }

    private fun localBillingDayKey(epochMs: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = epochMs
        // Calendar months start at 0, so index 2 gives "03", and keys look like yyyy-MM-dd.
        return "${calendar.get(Calendar.YEAR)}-${twoDigits(calendar.get(Calendar.MONTH) + 1)}-${twoDigits(calendar.get(Calendar.DAY_OF_MONTH))}"
    }

    private fun twoDigits(value: Int): String = value.toString().padStart(2, '0')

}
