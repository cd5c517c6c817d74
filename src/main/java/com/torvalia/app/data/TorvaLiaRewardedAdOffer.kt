/*
 * A rewarded ad offer: its reward id, rial amount, start and expiry times, and watch duration.
 */
package com.torvalia.app.data

data class TorvaLiaRewardedAdOffer(
    val rewardId: String,
    val amountRials: Long,
    val startedAt: Long,
    val expiresAt: Long,
    val watchDurationMs: Long,
)
