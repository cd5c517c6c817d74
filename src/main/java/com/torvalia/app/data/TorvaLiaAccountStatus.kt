/*
 * Pairs an account with its usage; billing falls back to TorvaLiaBilling() defaults.
 */
package com.torvalia.app.data

data class TorvaLiaAccountStatus(
    val account: TorvaLiaAccount,
    val usage: TorvaLiaAccountUsage,
    val billing: TorvaLiaBilling = TorvaLiaBilling()
)
