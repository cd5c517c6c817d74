/*
 * Immutable record of one commission: athlete details, gross and commission amounts, rate and
 * payment time.
 */
package com.torvalia.app.data

data class TorvaLiaCoachCommission(
    val id: String,
    val athleteName: String,
    val athletePhone: String,
    val grossToman: Long,
    val commissionToman: Long,
    val commissionRatePercent: Double,
    val paidAt: Long,
)
