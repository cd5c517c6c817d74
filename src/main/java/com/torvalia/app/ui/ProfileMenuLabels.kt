/*
 * Groups the eight profile menu labels into one value passed as a unit.
 */
package com.torvalia.app.ui

internal data class ProfileMenuLabels(
    val fitnessProfile: String,
    val account: String,
    val messaging: String,
    val publicProfile: String,
    val more: String,
    val help: String,
    val settings: String,
    val about: String
)
