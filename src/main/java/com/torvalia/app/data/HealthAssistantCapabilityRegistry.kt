/*
 * Builds a fixed table of health assistant capabilities when the object initializes, and looks
 * them up by id. The init block lists each entry once, indexes the list by id, and stops
 * initialization if two entries share an id. The record-style logs come from one template in
 * recordCapability; only their privacy scope and OpenAI flag differ. The other entries spell out
 * their own operation sets, device and server placement, consents and emergency or background
 * flags. find throws rather than returning null for an id with no entry.
 */
package com.torvalia.app.data

object HealthAssistantCapabilityRegistry {
    /**
     * Index over all, built once in init; it is private, so lookups go through find.
     */
    private val byId: Map<HealthAssistantCapabilityId, HealthAssistantCapability>
    /**
     * Keeps the order the entries are written in below; callers that iterate see that order.
     */
    val all: List<HealthAssistantCapability>

    init {
        // Fifteen entries in total; the three MEDICAL_SENSITIVE logs (medication, vital
        // measurement, symptom) pass openAiAllowed = false, while the other six template logs keep
        // the default true; arguments left out, such as requiredConsents on most entries, take
        // whatever defaults HealthAssistantCapability declares.
        all = listOf(
            recordCapability(HealthAssistantCapabilityId.SLEEP_LOG, HealthAssistantPrivacyScope.PERSONAL_HEALTH),
            recordCapability(HealthAssistantCapabilityId.CARDIO_LOG, HealthAssistantPrivacyScope.PERSONAL_HEALTH),
            recordCapability(HealthAssistantCapabilityId.STRENGTH_LOG, HealthAssistantPrivacyScope.PERSONAL_HEALTH),
            recordCapability(
                HealthAssistantCapabilityId.MEDICATION_LOG,
                HealthAssistantPrivacyScope.MEDICAL_SENSITIVE,
                openAiAllowed = false,
            ),
            recordCapability(
                HealthAssistantCapabilityId.VITAL_MEASUREMENT_LOG,
                HealthAssistantPrivacyScope.MEDICAL_SENSITIVE,
                openAiAllowed = false,
            ),
            recordCapability(
                HealthAssistantCapabilityId.SYMPTOM_LOG,
                HealthAssistantPrivacyScope.MEDICAL_SENSITIVE,
                openAiAllowed = false,
            ),
            recordCapability(HealthAssistantCapabilityId.MOOD_CHECK_IN, HealthAssistantPrivacyScope.PERSONAL_HEALTH),
            recordCapability(HealthAssistantCapabilityId.NUTRITION_LOG, HealthAssistantPrivacyScope.PERSONAL_HEALTH),
            recordCapability(HealthAssistantCapabilityId.HYDRATION_LOG, HealthAssistantPrivacyScope.PERSONAL_HEALTH),
            HealthAssistantCapability(
                id = HealthAssistantCapabilityId.FITNESS_PROGRESS,
                allowedOperations = setOf(HealthAssistantOperation.READ, HealthAssistantOperation.CALCULATE),
                allowedOnDevice = true,
                allowedOnServer = true,
                allowedWithOpenAi = false,
                supportsDraftLifecycle = false,
                minimumPrivacyScope = HealthAssistantPrivacyScope.PERSONAL_HEALTH,
                requiredConsents = setOf("confirmed_workout_history"),
            ),
            HealthAssistantCapability(
                id = HealthAssistantCapabilityId.HEALTH_CONNECT_READ,
                allowedOperations = setOf(HealthAssistantOperation.READ),
                allowedOnDevice = true,
                allowedOnServer = false,
                allowedWithOpenAi = false,
                supportsDraftLifecycle = false,
                minimumPrivacyScope = HealthAssistantPrivacyScope.DEVICE_PRIVATE,
            ),
            HealthAssistantCapability(
                id = HealthAssistantCapabilityId.EXERCISE_EDUCATION,
                allowedOperations = setOf(HealthAssistantOperation.READ, HealthAssistantOperation.ADVISE),
                allowedOnDevice = true,
                allowedOnServer = true,
                allowedWithOpenAi = true,
                supportsDraftLifecycle = false,
                minimumPrivacyScope = HealthAssistantPrivacyScope.PERSONAL_HEALTH,
            ),
            HealthAssistantCapability(
                id = HealthAssistantCapabilityId.MEDICAL_GUIDANCE,
                allowedOperations = setOf(HealthAssistantOperation.READ, HealthAssistantOperation.ADVISE),
                allowedOnDevice = false,
                allowedOnServer = true,
                allowedWithOpenAi = true,
                supportsDraftLifecycle = false,
                minimumPrivacyScope = HealthAssistantPrivacyScope.MEDICAL_SENSITIVE,
                allowedAfterVerifiedEmergency = true,
                allowedInBackground = true,
            ),
            HealthAssistantCapability(
                id = HealthAssistantCapabilityId.WORKOUT_PLAN,
                allowedOperations = setOf(
                    HealthAssistantOperation.READ,
                    HealthAssistantOperation.PROPOSE_RECORD,
                    HealthAssistantOperation.CONFIRM_RECORD,
                ),
                allowedOnDevice = false,
                allowedOnServer = true,
                allowedWithOpenAi = true,
                supportsDraftLifecycle = true,
                minimumPrivacyScope = HealthAssistantPrivacyScope.SERVER_ACCOUNT,
                requiredConsents = setOf("authenticated_account"),
                allowedAfterVerifiedEmergency = true,
            ),
            HealthAssistantCapability(
                id = HealthAssistantCapabilityId.ACCOUNT_ACTION,
                allowedOperations = setOf(
                    HealthAssistantOperation.READ,
                    HealthAssistantOperation.PROPOSE_RECORD,
                    HealthAssistantOperation.CONFIRM_RECORD,
                ),
                allowedOnDevice = false,
                allowedOnServer = true,
                allowedWithOpenAi = false,
                supportsDraftLifecycle = true,
                minimumPrivacyScope = HealthAssistantPrivacyScope.ACCOUNT_ADMIN,
                requiredConsents = setOf(
                    "authenticated_account",
                    "server_authorization",
                ),
                allowedAfterVerifiedEmergency = true,
            ),
        )
        // associateBy keeps only the last entry for a repeated id, so a duplicate silently shrinks
        // the map instead of failing here.
        byId = all.associateBy { it.id }
        // Catches that shrinkage: if one of the fifteen ids were listed twice, byId would hold 14
        // keys, require would throw IllegalArgumentException, and the object would fail to
        // initialize on its first access.
        require(byId.size == all.size) { "Duplicate health assistant capability" }
    }

    /**
     * Throws IllegalStateException naming the id when the table has no entry for it, so an id
     * missing from the list above surfaces as a crash at the call site.
     */
    fun find(id: HealthAssistantCapabilityId): HealthAssistantCapability =
        checkNotNull(byId[id]) { "Unknown health assistant capability: $id" }

    /**
     * Shared template for the record logs: all five record operations (read, propose, confirm,
     * correct, delete), both device and server placement, and draft lifecycle support; the caller
     * sets the minimum privacy scope and whether OpenAI may be used.
     */
    private fun recordCapability(
        id: HealthAssistantCapabilityId,
        privacyScope: HealthAssistantPrivacyScope,
        openAiAllowed: Boolean = true,
    ) = HealthAssistantCapability(
        id = id,
        allowedOperations = setOf(
            HealthAssistantOperation.READ,
            HealthAssistantOperation.PROPOSE_RECORD,
            HealthAssistantOperation.CONFIRM_RECORD,
            HealthAssistantOperation.CORRECT_RECORD,
            HealthAssistantOperation.DELETE_RECORD,
        ),
        allowedOnDevice = true,
        allowedOnServer = true,
        allowedWithOpenAi = openAiAllowed,
        supportsDraftLifecycle = true,
        minimumPrivacyScope = privacyScope,
    )
}
