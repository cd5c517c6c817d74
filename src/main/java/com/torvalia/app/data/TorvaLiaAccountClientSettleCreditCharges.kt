/*
 * Uploads credit charges in one POST and maps the response into accepted ids, rejected ids and the
 * updated account.
 */
package com.torvalia.app.data

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun TorvaLiaAccountClient.settleCreditCharges(charges: List<TorvaLiaCreditCharge>): TorvaLiaCreditChargeResult {
    val array = JSONArray()
    // Only the first 100 charges are sent, so with 150 queued the last 50 are left out of this
    // request.
    charges.take(100).forEach { charge ->
        array.put(
            JSONObject()
                .put("id", charge.id)
                .put("kind", charge.kind)
                .put("createdAt", charge.createdAt)
                .put("amountRials", charge.amountRials),
        )
    }
    val response = request("/v1/account/credit-charges", "POST", JSONObject().put("charges", array), true)
    // A response without an account object makes getJSONObject throw instead of returning a
    // partial result.
    return TorvaLiaCreditChargeResult(
        accepted = response.optJSONArray("accepted").toChargeIds(),
        rejected = response.optJSONArray("rejected").toChargeIds(),
        account = response.getJSONObject("account").toAccount(),
    )
}
