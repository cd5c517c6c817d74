/*
 * One interview chat line: the speaker's role and the text shown.
 */
package com.torvalia.app.ui

data class ProfileOnboardingMessage(
    val role: ProfileOnboardingMessageRole,
    val text: String,
)
