/*
 * Classifies local AI requests into safety classes; the first three run with requiresServer false,
 * and the remaining six are flagged as requiring the server.
 */
package com.torvalia.app.data

enum class LocalAiSafetyClass(
    val requiresServer: Boolean,
) {
    SAFE_INFORMATIONAL(requiresServer = false),
    DETERMINISTIC_CALCULATION(requiresServer = false),
    CONTEXT_REQUIRED(requiresServer = false),
    SENSITIVE(requiresServer = true),
    MEDICAL_SAFETY(requiresServer = true),
    AUTHORIZATION_REQUIRED(requiresServer = true),
    WRITE_ACTION(requiresServer = true),
    PAYMENT_REQUIRED(requiresServer = true),
    UNSUPPORTED(requiresServer = true),
}
