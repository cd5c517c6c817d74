/*
 * Pairs a month label string with that month's income amount.
 */
package com.torvalia.app.data

data class TorvaLiaCoachMonthlyIncome(
    val month: String,
    val incomeToman: Long,
)
