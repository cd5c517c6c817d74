/*
 * Sends the chosen coach id to the account service with a PUT. The account in the reply then
 * replaces the one in the stored session, so the saved copy matches the server.
 */
package com.torvalia.app.data

import org.json.JSONObject

suspend fun TorvaLiaAccountClient.chooseCoach(coachId: String): TorvaLiaAccount {
    requirePublicId(coachId)
    val response = request(
        path = "/v1/account/coach",
        method = "PUT",
        body = JSONObject().put("coachId", coachId),
        authenticated = true
    )
    val account = response.getJSONObject("account").toAccount()
    // The read, copy and save happen under the shared session lock. A missing session throws with
    // 401, and a failed save throws, even though the server has already accepted the change.
    synchronized(TorvaLiaAccountClient.sessionBookkeepingLock) {
        val current = sessionStore.read()
            ?: throw TorvaLiaAccountException("برای ادامه وارد حساب شوید.", 401)
        if (!sessionStore.save(current.copy(account = account))) {
            throw TorvaLiaAccountException("ذخیره امن حساب روی گوشی انجام نشد.")
        }
    }
    return account
}
