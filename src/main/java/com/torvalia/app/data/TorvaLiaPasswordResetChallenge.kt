/*
 * Carries only the identifier of a password reset challenge.
 */
package com.torvalia.app.data

data class TorvaLiaPasswordResetChallenge(
    val challengeId: String,
)
