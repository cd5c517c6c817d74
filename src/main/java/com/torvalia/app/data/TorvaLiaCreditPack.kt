/*
 * Describes a credit pack by id, credit amount, price and discount percentage.
 */
package com.torvalia.app.data

data class TorvaLiaCreditPack(
    val id: String,
    val creditRials: Long,
    val priceRials: Long,
    val discountPercent: Double,
)
