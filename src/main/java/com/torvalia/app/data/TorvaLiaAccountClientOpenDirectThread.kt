/*
 * Opens a direct message thread with a user by POSTing their id and returns the thread detail.
 */
package com.torvalia.app.data

import org.json.JSONObject

internal suspend fun TorvaLiaAccountClient.openDirectThread(userId: String): TorvaLiaDirectThreadDetail {
    requirePublicId(userId)
    return request("/v1/messages/direct", "POST", JSONObject().put("userId", userId), true).toDirectThreadDetail()
}
