/*
 * Speaker of a chat line; the bubble styles USER apart from all others.
 */
package com.torvalia.app.ui

enum class ProfileOnboardingMessageRole {
    USER,
    ASSISTANT,
}
