/*
 * Posts a trimmed message body to a direct thread and returns the refreshed thread detail.
 */
package com.torvalia.app.data

import org.json.JSONObject

internal suspend fun TorvaLiaAccountClient.sendDirectMessage(threadId: String, body: String): TorvaLiaDirectThreadDetail {
    requirePublicId(threadId)
    return request("/v1/messages/direct/$threadId/messages", "POST", JSONObject().put("body", body.trim()), true).toDirectThreadDetail()
}
