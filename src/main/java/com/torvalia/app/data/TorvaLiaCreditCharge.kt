/*
 * Records one credit charge by id, kind, time and amount.
 */
package com.torvalia.app.data

data class TorvaLiaCreditCharge(
    val id: String,
    val kind: String,
    val createdAt: Long,
    val amountRials: Long,
)
