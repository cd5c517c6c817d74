/*
 * Holds the user's processing opt-ins and decides whether a capability may run on a route, or
 * whether a scope may sync to the cloud. allows first returns false if capability.allows(route)
 * does. It then applies the sharing-scope check, then the flag for that route, and for
 * MEDICAL_SENSITIVE the matching sensitive flag as well.
 */
package com.torvalia.app.data

data class HealthAssistantProcessingPermissions(
    val allowDeviceProcessing: Boolean = true,
    val allowServerProcessing: Boolean = false,
    val allowOpenAiProcessing: Boolean = false,
    val allowSensitiveServerProcessing: Boolean = false,
    val allowSensitiveOpenAiProcessing: Boolean = false,
    val allowCloudSync: Boolean = false,
    val allowedSharingScopes: Set<HealthAssistantPrivacyScope> = setOf(HealthAssistantPrivacyScope.DEVICE_PRIVATE),
) {
    fun allows(capability: HealthAssistantCapability, route: HealthAssistantRoute): Boolean {
        if (!capability.allows(route)) return false
        // DEVICE skips the sharing-scope check, but NONE does not. With the defaults, a
        // PERSONAL_HEALTH capability can pass on DEVICE but fails on SERVER before
        // allowServerProcessing is read.
        if (capability.privacyScope !in allowedSharingScopes && route != HealthAssistantRoute.DEVICE) return false
        return when (route) {
            HealthAssistantRoute.NONE -> true
            HealthAssistantRoute.DEVICE -> allowDeviceProcessing
            HealthAssistantRoute.SERVER -> allowServerProcessing && allowsSensitiveServer(capability)
            HealthAssistantRoute.OPENAI -> allowOpenAiProcessing && allowsSensitiveOpenAi(capability)
        }
    }

    fun allowsCloudSync(scope: HealthAssistantPrivacyScope): Boolean =
        allowCloudSync && scope in allowedSharingScopes

    private fun allowsSensitiveServer(capability: HealthAssistantCapability): Boolean =
        capability.privacyScope != HealthAssistantPrivacyScope.MEDICAL_SENSITIVE || allowSensitiveServerProcessing

    private fun allowsSensitiveOpenAi(capability: HealthAssistantCapability): Boolean =
        capability.privacyScope != HealthAssistantPrivacyScope.MEDICAL_SENSITIVE || allowSensitiveOpenAiProcessing
}
