/*
 * Pairs a message and a completion flag with the current profile draft.
 */
package com.torvalia.app.data

data class ProfileOnboardingResponse(
    val message: String,
    val complete: Boolean,
    val profile: ProfileOnboardingDraft
)
