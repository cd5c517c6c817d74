package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.TorvaLiaAccountClient
import com.torvalia.app.data.TorvaLiaAccountException
import com.torvalia.app.data.ShopCatalogStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GymViewModel(application: Application) : AndroidViewModel(application) {
    private val accountClient = TorvaLiaAccountClient()
    private val shopCatalogStore = ShopCatalogStore(application.applicationContext)
    private val _uiState = MutableStateFlow(GymUiState())
    /**
     * Only TorvaLiaAccountException messages reach the user; any other error, or a null message,
     * shows the fixed fallback text.
     */
    private fun messagingError(error: Throwable): String {
        return (error as? TorvaLiaAccountException)?.message
            ?: "ارتباط با پیام‌ها برقرار نشد."
    }
    fun refreshBillingCatalog() {
        // The flag is set synchronously before launching, so a second call made before the fetch
        // finishes returns here instead of starting a parallel request.
        if (_uiState.value.accountAuth.isBillingRefreshing) return
        _uiState.update { it.copy(accountAuth = it.accountAuth.copy(isBillingRefreshing = true, billingError = null)) }
        viewModelScope.launch {
            runCatching { accountClient.fetchPublicBilling() }
                .onSuccess { billing ->
                    val fetchedAt = System.currentTimeMillis()
                    // The store is written before the state update with the same fetchedAt, so the
                    // saved copy and the shown timestamp match.
                    shopCatalogStore.saveBilling(billing, fetchedAt)
                    _uiState.update {
                        it.copy(
                            accountAuth = it.accountAuth.copy(
                                billing = billing,
                                billingFetchedAt = fetchedAt,
                                isBillingFromCache = false,
                                isBillingRefreshing = false,
                                billingError = null
                            )
                        )
                    }
                }
                .onFailure { error ->
                    // The stored prices stay visible when the fetch fails.
                    _uiState.update {
                        // The billing itself is not touched here, so whatever is already in state
                        // stays on screen; only the source flag, the spinner and the error change.
                        it.copy(
                            accountAuth = it.accountAuth.copy(
                                isBillingFromCache = true,
                                isBillingRefreshing = false,
                                billingError = (error as? TorvaLiaAccountException)?.message
                                    ?: "قیمت‌های جدید از اینترنت دریافت نشد؛ مبلغ‌های ذخیره‌شده نمایش داده می‌شوند."
                            )
                        )
                    }
                }
        }
    }
    fun closeShop() = goBack()
    fun refreshAccountStatus() {
        // Without a saved session there is nothing to refresh, so this returns silently.
        if (accountClient.getSavedSession() == null) return
        refreshAccountSession()
    }
    fun refreshCoachMarketplace() {
        if (_uiState.value.coachMarketplace.isLoading) return
        _uiState.update { it.copy(coachMarketplace = it.coachMarketplace.copy(isLoading = true, error = null)) }
        viewModelScope.launch {
            runCatching { accountClient.fetchPublicCoaches() }
                .onSuccess { coaches ->
                    val fetchedAt = System.currentTimeMillis()
                    shopCatalogStore.saveCoaches(coaches, fetchedAt)
                    _uiState.update {
                        it.copy(
                            coachMarketplace = it.coachMarketplace.copy(
                                coaches = coaches,
                                isLoading = false,
                                fetchedAt = fetchedAt,
                                isFromCache = false,
                                error = null
                            )
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // The coach list keeps its previous contents; only the flags and error
                        // change.
                        it.copy(
                            coachMarketplace = it.coachMarketplace.copy(
                                isFromCache = true,
                                isLoading = false,
                                error = (error as? TorvaLiaAccountException)?.message
                                    ?: "فهرست مربیان دریافت نشد."
                            )
                        )
                    }
                }
        }
    }
    fun openCoachMarketplaceProfile(coachId: String) {
        // Only one profile load runs at a time; opening another coach while one is loading is
        // dropped, not queued.
        if (_uiState.value.coachMarketplace.isProfileLoading) return
        _uiState.update {
            // The notice is cleared too, so an old message doesn't sit beside the new profile.
            it.copy(coachMarketplace = it.coachMarketplace.copy(isProfileLoading = true, error = null, notice = null))
        }
        viewModelScope.launch {
            runCatching { accountClient.fetchPublicCoach(coachId) }
                .onSuccess { coach ->
                    shopCatalogStore.saveCoachDetail(coach)
                    _uiState.update {
                        it.copy(
                            coachMarketplace = it.coachMarketplace.copy(
                                selectedCoach = coach,
                                isProfileFromCache = false,
                                isProfileLoading = false
                            )
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // Fall back to the stored profile, then to the one already on screen.
                        val cachedCoach = shopCatalogStore.coachDetail(coachId) ?: it.coachMarketplace.selectedCoach
                        // Both isFromCache and isProfileFromCache are set; selectedCoach can still
                        // be null when neither the store nor the screen holds a coach.
                        it.copy(
                            coachMarketplace = it.coachMarketplace.copy(
                                selectedCoach = cachedCoach,
                                isFromCache = true,
                                isProfileFromCache = true,
                                isProfileLoading = false,
                                error = (error as? TorvaLiaAccountException)?.message
                                    ?: "صفحه مربی از اینترنت دریافت نشد؛ آخرین نسخه ذخیره‌شده نمایش داده می‌شود."
                            )
                        )
                    }
                }
        }
    }

    private companion object
}
