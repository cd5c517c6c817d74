/*
 * Registers a new account by building a JSON payload from the form fields and passing it to
 * authenticate, which produces the session.
 */
package com.torvalia.app.data

import org.json.JSONObject

internal suspend fun TorvaLiaAccountClient.register(
    role: String,
    displayName: String,
    phone: String,
    password: String,
    coachCode: String,
): TorvaLiaUserSession {
    // Roles that normalizeRegistrationRole maps to null fail here, before any request is made.
    val normalizedRole = normalizeRegistrationRole(role) ?: throw TorvaLiaAccountException("نوع حساب باید ورزشکار یا مربی باشد.")
    val payload = JSONObject()
        .put("displayName", displayName.trim())
        .put("phone", phone.trim())
        .put("password", password)
        .put("role", normalizedRole)
    // Only athletes send a coach code. A blank code is dropped, and any other code is trimmed and
    // uppercased, so " ab12 " becomes "AB12".
    if (normalizedRole == "athlete") {
        coachCode.trim().takeIf { it.isNotBlank() }?.let { payload.put("coachCode", it.uppercase()) }
    }
    return authenticate("/v1/auth/register", payload)
}
