/*
 * Holds the coach marketplace screen as one immutable snapshot, and its defaults describe an
 * empty, idle screen with no errors.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.TorvaLiaCoachPublicDetail
import com.torvalia.app.data.TorvaLiaPublicCoach

data class CoachMarketplaceUiState(
    val coaches: List<TorvaLiaPublicCoach> = emptyList(),
    val selectedCoach: TorvaLiaCoachPublicDetail? = null,
    val searchQuery: String = "",
    val lastSyncedAt: Long? = null,
    val isStale: Boolean = false,
    val selectedCoachIsStale: Boolean = false,
    val isLoading: Boolean = false,
    val isProfileLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
    val notice: String? = null,
)
