/*
 * Holds the account screens' state as one immutable value: account, billing, password reset, sync,
 * rewarded ad and athlete creation, with defaults describing a signed-out, idle screen. Its
 * derived checks compare the account's rial balance against per-command prices from billing, so
 * each returns false when there is no account and changes only when a copy with new billing or
 * balance is made.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.TorvaLiaAccount
import com.torvalia.app.data.TorvaLiaAccountUsage
import com.torvalia.app.data.TorvaLiaBilling

data class AccountAuthUiState(
    val account: TorvaLiaAccount? = null,
    val usage: TorvaLiaAccountUsage? = null,
    val billing: TorvaLiaBilling = TorvaLiaBilling(),
    val billingLastSyncedAt: Long? = null,
    val billingIsStale: Boolean = false,
    val isBillingRefreshing: Boolean = false,
    val billingError: String? = null,
    val isWorking: Boolean = false,
    val errorMessage: String? = null,
    val passwordResetChallengeId: String? = null,
    val passwordResetPhone: String? = null,
    val passwordResetComplete: Boolean = false,
    val passwordResetMessage: String? = null,
    val isSyncing: Boolean = false,
    val syncMessage: String? = null,
    val rewardedAd: RewardedAdUiState = RewardedAdUiState(),
    val gymAthleteCreation: GymAthleteCreationUiState = GymAthleteCreationUiState(),
) {
    val hasPositiveCredit: Boolean
        get() = account?.creditBalanceRials?.let { it > 0L } == true

    fun canUseAssistantChat(proMode: Boolean = false): Boolean {
        val currentAccount = account ?: return false
        val price = billing.commandPrices["assistant_chat"]
        // Pro mode falls back to twice the normal charge when no pro price is set.
        val requiredCredit = if (proMode) {
            price?.proChargeRials?.takeIf { it > 0L }
                ?: price?.chargeRials?.takeIf { it > 0L }?.let { (it * 2L).coerceAtLeast(it) }
                ?: Long.MAX_VALUE
        } else {
            // Without a price entry normal chat needs just one rial, unlike the planners below,
            // which deny use when their price is missing; zero or negative prices are also raised
            // to one.
            price?.chargeRials?.coerceAtLeast(1L) ?: 1L
        }
        return currentAccount.creditBalanceRials >= requiredCredit
    }

    val canUseWorkoutPlanner: Boolean
        get() {
            val currentAccount = account ?: return false
            val requiredCredit = billing.commandPrices["workout_planner"]?.chargeRials?.coerceAtLeast(1L)
                ?: Long.MAX_VALUE
            return currentAccount.creditBalanceRials >= requiredCredit
        }

    val canUseFoodPlanner: Boolean
        get() {
            val currentAccount = account ?: return false
            val requiredCredit = billing.commandPrices["food_water_advice"]?.chargeRials?.coerceAtLeast(1L)
                ?: Long.MAX_VALUE
            return currentAccount.creditBalanceRials >= requiredCredit
        }

}
