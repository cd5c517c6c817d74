package com.torvalia.app.data

import org.json.JSONObject

// Assistant contract requests go to the dedicated endpoint with a reduced payload.
internal fun OpenAiDirectHttpClient.postResponsesBody(body: JSONObject): JSONObject {
    // Copying through a string round-trip keeps the remove and put below from changing the
    // caller's body.
    val payload = JSONObject(body.toString())
    payload.remove("model")
    payload.put("store", false)
    val endpoint: String
    // If assistantContract is present, the request goes to the assistant endpoint with only the
    // listed fields. Every other payload field is dropped.
    val requestBody = if (payload.has("assistantContract")) {
        endpoint = "/v1/assistant-chat"
        JSONObject()
            .put("schemaVersion", 7)
            .put("assistantContract", payload.getString("assistantContract"))
            .put("assistantContractVersion", OpenAiDirectContracts.ASSISTANT_CONTRACT_VERSION)
            .put("input", payload.get("input")).also { scoped ->
                if (payload.has("proMode")) scoped.put("proMode", payload.optBoolean("proMode", false))
                // opt returns null for absent keys, so these fields are copied only when present.
                payload.opt("max_output_tokens")?.let { scoped.put("max_output_tokens", it) }
                payload.optJSONObject("reasoning")?.let { scoped.put("reasoning", it) }
            }
    } else {
        endpoint = "/v1/openai/responses"
        payload
    }
    val response = execute(endpoint, "POST", requestBody.toString(), OpenAiDirectHttpClient.ResponseType.JSON)
    val raw = decodeJsonBody(response.text, "output_text", "پاسخ سرویس هوشمند سرور قابل خواندن نبود.")
    // Usage is counted before the shape check, so wrapped responses are counted too.
    usageStore.addResponseUsage(raw)
    return if (raw.has("output_text") || raw.has("output")) {
        raw
    } else {
        JSONObject().put("output_text", raw.toString())
    }
}
