/*
 * Prices one AI command in rials and USD; proChargeRials defaults to zero.
 */
package com.torvalia.app.data

data class TorvaLiaAiCommandPrice(
    val chargeRials: Long,
    val customerPriceUsd: Double,
    val proChargeRials: Long = 0L
)
