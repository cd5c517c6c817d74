/*
 * Returns an owner's shared data as raw JSON from an authenticated GET, after the same
 * 36-character hex-and-hyphen check.
 */
package com.torvalia.app.data

import org.json.JSONObject

suspend fun TorvaLiaAccountClient.fetchSharedUserData(ownerId: String): JSONObject {
    require(Regex("""[0-9a-fA-F-]{36}""").matches(ownerId))
    return request(
        path = "/v1/shared/users/$ownerId",
        method = "GET",
        body = null,
        authenticated = true
    )
}
