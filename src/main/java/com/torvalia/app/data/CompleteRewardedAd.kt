/*
 * Reports a finished rewarded ad to the server and returns the updated reward offer with the
 * refreshed account, both parsed from the reply.
 */
package com.torvalia.app.data

import org.json.JSONObject

suspend fun TorvaLiaAccountClient.completeRewardedAd(rewardId: String): TorvaLiaRewardedAdResult {
    // The whole string must be 36 hex digits or hyphens, or it throws before any request is sent.
    require(Regex("""[0-9a-fA-F-]{36}""").matches(rewardId))
    val response = request(
        path = "/v1/rewards/ad/complete",
        method = "POST",
        body = JSONObject().put("rewardId", rewardId),
        authenticated = true
    )
    return TorvaLiaRewardedAdResult(
        offer = response.getJSONObject("reward").toRewardedAdOffer(),
        account = response.getJSONObject("account").toAccount()
    )
}
