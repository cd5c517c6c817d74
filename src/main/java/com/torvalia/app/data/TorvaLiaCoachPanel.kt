/*
 * Top-level coach view holding the account, athlete count, earnings snapshot and athlete list.
 */
package com.torvalia.app.data

/**
 * athleteCount is stored apart from athletes, so nothing here keeps it equal to athletes.size.
 */
data class TorvaLiaCoachPanel(
    val coach: TorvaLiaAccount,
    val athleteCount: Int,
    val earnings: TorvaLiaCoachEarnings,
    val athletes: List<TorvaLiaCoachAthlete>,
)
