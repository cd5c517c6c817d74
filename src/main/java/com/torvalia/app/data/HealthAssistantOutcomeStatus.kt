/*
 * Outcome kinds; HealthAssistantOutcome lets only PROPOSAL carry a draftId.
 */
package com.torvalia.app.data

enum class HealthAssistantOutcomeStatus { HANDLED, NEEDS_CLARIFICATION, PROPOSAL, UNSUPPORTED, BLOCKED_BY_POLICY, TEMPORARILY_UNAVAILABLE }
