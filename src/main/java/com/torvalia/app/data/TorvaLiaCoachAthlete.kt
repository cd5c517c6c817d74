/*
 * Holds one athlete as listed for a coach; lastLoginAt may be null, and the money fields mix rials
 * and toman.
 */
package com.torvalia.app.data

data class TorvaLiaCoachAthlete(
    val id: String,
    val displayName: String,
    val phone: String,
    val creditBalanceRials: Long,
    val lastLoginAt: Long?,
    val accountStatus: String,
    val isReferred: Boolean,
    val confirmedCoachIncomeToman: Long,
    val pendingCoachIncomeToman: Long
)
