/*
 * Immutable value pairing a token and an account with an expiresAt timestamp.
 */
package com.torvalia.app.data

data class TorvaLiaUserSession(
    val token: String,
    val account: TorvaLiaAccount,
    val expiresAt: Long
)
