/*
 * Describes one assistant capability: the operations it exposes, whether it may run on the device,
 * on a server or with OpenAI escalation, and its confirmation, privacy and context requirements.
 * The init block rejects contradictory combinations with IllegalArgumentException, so every
 * constructed instance satisfies them. supports and allows then answer per-operation and per-route
 * checks from these fields.
 */
package com.torvalia.app.data

data class HealthAssistantCapability(
    val id: HealthAssistantCapabilityId,
    val operations: Set<HealthAssistantOperation>,
    val localAllowed: Boolean,
    val serverAllowed: Boolean,
    val openAiAllowed: Boolean,
    val requiresConfirmation: Boolean,
    val privacyScope: HealthAssistantPrivacyScope,
    val requiredContextKeys: Set<String> = emptySet(),
    val serverOwned: Boolean = false,
    val medicalInterpretation: Boolean = false,
    val allowedAfterVerifiedEmergency: Boolean = false,
    val allowedInBackground: Boolean = false
) {
    /**
     * Maps an alternate set of parameter names onto the primary constructor, with
     * supportsDraftLifecycle becoming requiresConfirmation. serverOwned and medicalInterpretation
     * cannot be set this way and stay false.
     */
    constructor(
        id: HealthAssistantCapabilityId,
        allowedOperations: Set<HealthAssistantOperation>,
        allowedOnDevice: Boolean,
        allowedOnServer: Boolean,
        allowedWithOpenAi: Boolean,
        supportsDraftLifecycle: Boolean,
        minimumPrivacyScope: HealthAssistantPrivacyScope,
        requiredConsents: Set<String> = emptySet(),
        allowedAfterVerifiedEmergency: Boolean = false,
        allowedInBackground: Boolean = false
    ) : this(
        id = id,
        operations = allowedOperations,
        localAllowed = allowedOnDevice,
        serverAllowed = allowedOnServer,
        openAiAllowed = allowedWithOpenAi,
        requiresConfirmation = supportsDraftLifecycle,
        privacyScope = minimumPrivacyScope,
        requiredContextKeys = requiredConsents,
        allowedAfterVerifiedEmergency = allowedAfterVerifiedEmergency,
        allowedInBackground = allowedInBackground
    )

    /**
     * Runs for both constructors and for copy, so no instance can break these rules; openAiAllowed
     * = true with serverAllowed = false, for example, throws.
     */
    init {
        require(operations.isNotEmpty()) { "A capability must expose at least one operation" }
        require(requiredContextKeys.all(String::isNotBlank)) {
            "requiredContextKeys must not contain blank values"
        }
        require(!openAiAllowed || serverAllowed) { "OpenAI escalation requires a server route" }
        require(!serverOwned || !localAllowed) { "Server-owned capabilities cannot be local" }
        require(!medicalInterpretation || !localAllowed) {
            "Medical interpretation cannot be handled as a local answer"
        }
        // Any of the four record operations forces requiresConfirmation, while a capability with
        // only other operations may skip confirmation.
        require(operations.none {
            it == HealthAssistantOperation.PROPOSE_RECORD ||
                it == HealthAssistantOperation.CONFIRM_RECORD ||
                it == HealthAssistantOperation.CORRECT_RECORD ||
                it == HealthAssistantOperation.DELETE_RECORD
        } || requiresConfirmation) {
            "Record-changing capabilities require confirmation"
        }
        // {CONFIRM_RECORD} alone fails this check; {PROPOSE_RECORD, CONFIRM_RECORD} passes,
        // provided requiresConfirmation is true.
        require(HealthAssistantOperation.CONFIRM_RECORD !in operations ||
            HealthAssistantOperation.PROPOSE_RECORD in operations) {
            "Confirming a record requires a proposal operation"
        }
    }

    fun supports(operation: HealthAssistantOperation): Boolean = operation in operations

    fun allows(route: HealthAssistantRoute): Boolean = when (route) {
        HealthAssistantRoute.DEVICE -> localAllowed
        HealthAssistantRoute.SERVER -> serverAllowed
        HealthAssistantRoute.OPENAI -> openAiAllowed
        // NONE is allowed for every capability regardless of its flags.
        HealthAssistantRoute.NONE -> true
    }
}
