/*
 * Bundles a created athlete account, a password-setup-required flag and a message string.
 */
package com.torvalia.app.data

data class TorvaLiaGymAthleteCreation(
    val athlete: TorvaLiaAccount,
    val passwordSetupRequired: Boolean,
    val message: String,
)
