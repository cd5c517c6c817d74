/*
 * Describes the result of one health assistant request and rejects any field combination that
 * breaks its contract at construction time. A failed check throws IllegalArgumentException from
 * require.
 */
package com.torvalia.app.data

data class HealthAssistantOutcome(
    val status: HealthAssistantOutcomeStatus,
    val route: HealthAssistantRoute,
    val contractVersion: Int = 1,
    val capabilityId: HealthAssistantCapabilityId? = null,
    val operation: HealthAssistantOperation? = null,
    val reasonCode: String,
    val draftId: String? = null,
    val requiresConfirmation: Boolean = false,
    val sharedScopes: Set<HealthAssistantPrivacyScope> = emptySet(),
) {
    init {
        require(contractVersion > 0) { "contractVersion must be positive" }
        require(reasonCode.isNotBlank()) { "reasonCode must not be blank" }
        // Only a PROPOSAL carries a non-blank draftId, an operation and requiresConfirmation =
        // true. Every other status must leave draftId null and confirmation false.
        if (status == HealthAssistantOutcomeStatus.PROPOSAL) {
            require(!draftId.isNullOrBlank()) { "A proposal requires a draftId" }
            require(requiresConfirmation) { "A proposal requires confirmation" }
            require(operation != null) { "A proposal requires an operation" }
        } else {
            require(draftId == null) { "Only proposals may carry a draftId" }
            require(!requiresConfirmation) { "Only proposals require confirmation" }
        }
        // A BLOCKED_BY_POLICY outcome must use route NONE, so once this passes the OPENAI check
        // below cannot fail.
        if (status == HealthAssistantOutcomeStatus.BLOCKED_BY_POLICY) {
            require(route == HealthAssistantRoute.NONE) { "A blocked outcome must not claim a processing route" }
        }
        if (route == HealthAssistantRoute.OPENAI) {
            require(status != HealthAssistantOutcomeStatus.BLOCKED_BY_POLICY)
        }
    }
}
