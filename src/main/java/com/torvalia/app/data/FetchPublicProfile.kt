/*
 * Returns a user's public profile as raw JSON from an unauthenticated GET, once the id is exactly
 * 36 hex digits or hyphens.
 */
package com.torvalia.app.data

import org.json.JSONObject

suspend fun TorvaLiaAccountClient.fetchPublicProfile(userId: String): JSONObject {
    require(Regex("""[0-9a-fA-F-]{36}""").matches(userId))
    return request(
        path = "/v1/public/users/$userId",
        method = "GET",
        body = null,
        authenticated = false
    )
}
