/*
 * Pairs a rewarded ad offer with an account in one result.
 */
package com.torvalia.app.data

data class TorvaLiaRewardedAdResult(
    val reward: TorvaLiaRewardedAdOffer,
    val account: TorvaLiaAccount,
)
