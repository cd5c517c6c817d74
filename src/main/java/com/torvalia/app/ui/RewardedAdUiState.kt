/*
 * Immutable rewarded-ad screen state; every field has a default, so RewardedAdUiState() means no
 * offer, nothing in progress and no message.
 */
package com.torvalia.app.ui

import com.torvalia.app.data.TorvaLiaRewardedAdOffer

data class RewardedAdUiState(
    val offer: TorvaLiaRewardedAdOffer? = null,
    val isStarting: Boolean = false,
    val isCompleting: Boolean = false,
    val message: String? = null,
)
