/*
 * Privacy scopes; MEDICAL_SENSITIVE needs an extra opt-in for the SERVER and OPENAI routes.
 */
package com.torvalia.app.data

enum class HealthAssistantPrivacyScope { DEVICE_PRIVATE, PERSONAL_HEALTH, MEDICAL_SENSITIVE, SERVER_ACCOUNT, ACCOUNT_ADMIN }
