/*
 * Immutable snapshot of coach earnings that holds scalar totals, counts and percentages, with
 * monthly income entries and recent commission records as nested lists.
 */
package com.torvalia.app.data

data class TorvaLiaCoachEarnings(
    val commissionRatePercent: Double,
    val referredAthleteCount: Int,
    val payingAthleteCount: Int,
    val conversionRatePercent: Double,
    val grossReferredRevenueToman: Long,
    val confirmedIncomeToman: Long,
    val currentMonthIncomeToman: Long,
    val pendingIncomeToman: Long,
    val pendingPaymentCount: Int,
    val monthlyIncome: List<TorvaLiaCoachMonthlyIncome>,
    val recentCommissions: List<TorvaLiaCoachCommission>,
)
