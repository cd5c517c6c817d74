package com.torvalia.app.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.torvalia.app.data.TorvaLiaAccountException
import com.torvalia.app.data.TorvaLiaAccountClient
import com.torvalia.app.data.ShopCatalogStore
import com.torvalia.app.data.normalizeRegistrationRole
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GymViewModel(
    application: Application,
    private val accountClient: TorvaLiaAccountClient,
) : AndroidViewModel(application) {
    private lateinit var _uiState: MutableStateFlow<GymUiState>
    private lateinit var shopCatalogStore: ShopCatalogStore

    private companion object

    fun updateCoachSearchQuery(query: String) {
        _uiState.update {
            it.copy(coachMarketplace = it.coachMarketplace.copy(query = query))
        }
    }

    fun closeCoachMarketplaceProfile() {
        // Closing clears the detail, any pending detail load flag, and both messages, so reopening
        // starts from a blank profile.
        _uiState.update {
            it.copy(
                coachMarketplace = it.coachMarketplace.copy(
                    detail = null,
                    isLoadingDetail = false,
                    errorMessage = null,
                    statusMessage = null,
                ),
            )
        }
    }

    fun chooseMarketplaceCoach(coachId: String) {
        // isSubmitting is shared with submitCoachReview, so while either request is in flight,
        // further choose or review taps are dropped rather than queued.
        if (_uiState.value.coachMarketplace.isSubmitting) return
        _uiState.update {
            it.copy(
                coachMarketplace = it.coachMarketplace.copy(
                    isSubmitting = true,
                    errorMessage = null,
                    statusMessage = null,
                ),
            )
        }
        viewModelScope.launch {
            runCatching { accountClient.chooseCoach(coachId) }
                .onSuccess { account ->
                    _uiState.update {
                        it.copy(
                            accountAuth = it.accountAuth.copy(account = account),
                            coachMarketplace = it.coachMarketplace.copy(
                                isSubmitting = false,
                                statusMessage = "مربی انتخاب شد. از این پس برنامه‌های این مربی برای حساب شما قابل دریافت است.",
                            ),
                        )
                    }
                    // After a successful choice, the list is reloaded and the same coach's profile
                    // is reopened.
                    refreshCoachMarketplace()
                    openCoachMarketplaceProfile(coachId)
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            coachMarketplace = it.coachMarketplace.copy(
                                isSubmitting = false,
                                errorMessage = (error as? TorvaLiaAccountException)?.message ?: "انتخاب مربی انجام نشد.",
                            ),
                        )
                    }
                }
        }
    }

    fun submitCoachReview(
        coachId: String,
        rating: Int,
        title: String,
        body: String,
    ) {
        // Uses the same isSubmitting guard as chooseMarketplaceCoach, so only one of the two
        // requests runs at a time.
        if (_uiState.value.coachMarketplace.isSubmitting) return
        _uiState.update {
            it.copy(
                coachMarketplace = it.coachMarketplace.copy(
                    isSubmitting = true,
                    errorMessage = null,
                    statusMessage = null,
                ),
            )
        }
        viewModelScope.launch {
            runCatching { accountClient.submitCoachReview(coachId, rating, title, body) }
                .onSuccess { detail ->
                    shopCatalogStore.saveCoachDetail(detail)
                    val now = System.currentTimeMillis()
                    // Only the entry whose id matches the returned coach is replaced, so the list
                    // keeps its length and order; an empty list stays empty.
                    val updatedCoaches = _uiState.value.coachMarketplace.coaches.map { coach ->
                        if (coach.id == detail.coach.id) detail.coach else coach
                    }
                    _uiState.update {
                        it.copy(
                            coachMarketplace = it.coachMarketplace.copy(
                                coaches = updatedCoaches,
                                detail = detail,
                                lastSyncedAt = if (updatedCoaches.isNotEmpty()) now else it.coachMarketplace.lastSyncedAt,
                                isLoadingDetail = false,
                                isSubmitting = false,
                                statusMessage = "نظر تأییدشده شما در صفحه عمومی مربی ثبت شد.",
                            ),
                        )
                    }
                    // An empty list is not written to the store.
                    if (updatedCoaches.isNotEmpty()) {
                        shopCatalogStore.saveCoaches(updatedCoaches, now)
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            coachMarketplace = it.coachMarketplace.copy(
                                isSubmitting = false,
                                errorMessage = (error as? TorvaLiaAccountException)?.message ?: "ثبت نظر انجام نشد.",
                            ),
                        )
                    }
                }
        }
    }

    fun registerAccount(
        displayName: String,
        phone: String,
        password: String,
        role: String,
        coachCode: String,
    ) {
        // The role is checked before any request; an unrecognised role only sets the auth message
        // and returns without calling the client.
        val normalizedRole = normalizeRegistrationRole(role)
        if (normalizedRole == null) {
            _uiState.update {
                it.copy(
                    accountAuth = it.accountAuth.copy(
                        message = "نوع حساب باید ورزشکار یا مربی باشد.",
                    ),
                )
            }
            return
        }
        submitAccountAction(isRegistration = true) {
            accountClient.register(
                displayName,
                phone,
                password,
                normalizedRole,
                coachCode,
            )
        }
    }

}
