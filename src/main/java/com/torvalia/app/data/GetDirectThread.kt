/*
 * Loads one direct-message thread with authentication and parses it into a thread detail after
 * requirePublicId checks the id.
 */
package com.torvalia.app.data

suspend fun TorvaLiaAccountClient.getDirectThread(threadId: String): TorvaLiaDirectThreadDetail {
    requirePublicId(threadId)
    return request("/v1/messages/direct/$threadId", "GET", null, true).toDirectThreadDetail()
}
