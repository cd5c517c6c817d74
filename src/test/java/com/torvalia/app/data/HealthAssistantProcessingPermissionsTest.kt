/*
 * Tests how HealthAssistantProcessingPermissions decides whether a capability may be processed on
 * a given route. The default permissions allow on-device reading of Health Connect data. They
 * refuse sleep logs on the server, and they refuse medical guidance even on the device. With
 * general server and OpenAI sharing switched on, sensitive logs still need their own server
 * opt-in, and a medication log stays off the OpenAI route even with the sensitive OpenAI flag.
 * Each check looks a capability up by id and asks allows about one route.
 */
package com.torvalia.app.data

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HealthAssistantProcessingPermissionsTest {
    /**
     * Each assertion checks the registry's own entry for the id, not a capability built inside the
     * test.
     */
    private fun capability(id: HealthAssistantCapabilityId) = HealthAssistantCapabilityRegistry.find(id)

    @Test
    fun defaultsKeepHealthDataOnTheDevice() {
        val defaults = HealthAssistantProcessingPermissions()

        assertTrue(defaults.allows(capability(HealthAssistantCapabilityId.HEALTH_CONNECT_READ), HealthAssistantRoute.DEVICE))
        assertFalse(defaults.allows(capability(HealthAssistantCapabilityId.SLEEP_LOG), HealthAssistantRoute.SERVER))
        assertFalse(defaults.allows(capability(HealthAssistantCapabilityId.MEDICAL_GUIDANCE), HealthAssistantRoute.DEVICE))
    }

    @Test
    fun medicalRecordsNeedTheirOwnOptInAndNeverReachOpenAi() {
        // General server and OpenAI processing are on and every privacy scope is allowed, so the
        // checks below differ only in the sensitive opt-ins.
        val shared = HealthAssistantProcessingPermissions(
            allowServerProcessing = true,
            allowOpenAiProcessing = true,
            allowedSharingScopes = HealthAssistantPrivacyScope.entries.toSet(),
        )
        val symptoms = capability(HealthAssistantCapabilityId.SYMPTOM_LOG)

        // A symptom log is still refused on the server with all the general switches on; the next
        // line shows that allowSensitiveServerProcessing alone makes it pass.
        assertFalse(shared.allows(symptoms, HealthAssistantRoute.SERVER))
        assertTrue(shared.copy(allowSensitiveServerProcessing = true).allows(symptoms, HealthAssistantRoute.SERVER))
        assertFalse(
            shared.copy(allowSensitiveOpenAiProcessing = true)
                .allows(capability(HealthAssistantCapabilityId.MEDICATION_LOG), HealthAssistantRoute.OPENAI),
        )
        // Exercise education needs no sensitive opt-in and passes the OpenAI route under the
        // general switches alone.
        assertTrue(shared.allows(capability(HealthAssistantCapabilityId.EXERCISE_EDUCATION), HealthAssistantRoute.OPENAI))
    }
}
