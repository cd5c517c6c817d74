/*
 * Reports which charge ids were accepted or rejected, along with an account.
 */
package com.torvalia.app.data

data class TorvaLiaCreditChargeResult(
    val acceptedIds: Set<String>,
    val rejectedIds: Set<String>,
    val account: TorvaLiaAccount,
)
