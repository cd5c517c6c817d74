/*
 * One interview question: an identifier, the prompt text and an optional flag that defaults to
 * false.
 */
package com.torvalia.app.ui

internal data class ProfileOnboardingQuestion(
    val id: String,
    val prompt: String,
    val optional: Boolean = false,
)
