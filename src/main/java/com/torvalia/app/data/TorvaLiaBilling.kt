package com.torvalia.app.data

/**
 * Every field has a default, so TorvaLiaBilling() is a complete fallback value.
 */
data class TorvaLiaBilling(
    val offlinePricing: TorvaLiaOfflinePricing = TorvaLiaOfflinePricing(
        500_000L,
        500L
    ),
    val creditPacks: List<TorvaLiaCreditPack> = defaultTorvaLiaCreditPacks(),
    val rewardedAdRials: Long = 0L,
    val commandPrices: Map<String, TorvaLiaAiCommandPrice> = emptyMap(),
    val updatedAt: Long? = null
)
