/*
 * Asks the server for food and water advice and returns it as AiFoodWaterAdvice. The serialized
 * request travels as a single user text message in a Responses-style body, and the reply's output
 * text is parsed into advice. A missing or unparsable text yields fallbackFoodWaterAdvice() rather
 * than an error. Only configuration failures, direct-client errors and other thrown errors reach
 * the caller, each as AiFoodWaterCoachClientException.
 */
package com.torvalia.app.data

import android.content.Context
import com.torvalia.app.domain.AiFoodWaterAdvice
import com.torvalia.app.domain.AiFoodWaterRequest
import org.json.JSONArray
import org.json.JSONObject

class HttpAiFoodWaterCoachClient(
    context: Context
) : AiFoodWaterCoachClient {
    private val openAi = OpenAiDirectHttpClient(context)

    override val isConfigured: Boolean
        get() = openAi.isConfigured()

    override suspend fun advise(
        request: AiFoodWaterRequest
    ): AiFoodWaterAdvice = runCatching {
        if (!isConfigured) {
            throw AiFoodWaterCoachClientException(
                "برای راهنمای هوشمند وارد حساب WellO شوید."
            )
        }
        // The server reads the request only as the JSON string in input_text. A field added to
        // request.toJson() is therefore sent with no change here. The model value is the literal
        // "server-owned".
        val body = JSONObject()
            .put("model", "server-owned")
            .put("assistantContract", "food_water_advice")
            .put("max_output_tokens", 1_800)
            .put("reasoning", JSONObject().put("effort", "low"))
            .put(
                "input",
                JSONArray().put(
                    JSONObject()
                        .put("role", "user")
                        .put(
                            "content",
                            JSONArray().put(
                                JSONObject()
                                    .put("type", "input_text")
                                    .put("text", request.toJson().toString())
                            )
                        )
                )
            )

        val response = openAi.postResponses(body)
        // A null result means the reply had no output text. This returns the fallback as the
        // result of the outer block instead of throwing.
        val text = extractOutputText(response) ?:
            return@runCatching fallbackFoodWaterAdvice()
        // The inner runCatching keeps parse errors local. Malformed advice text therefore becomes
        // the fallback, not the outer "temporarily unavailable" exception.
        runCatching { text.toFoodWaterAdvice() }
            .getOrElse { fallbackFoodWaterAdvice() }
    }.getOrElse { error ->
        throw when (error) {
            is AiFoodWaterCoachClientException -> error
            is OpenAiDirectException -> {
                AiFoodWaterCoachClientException(
                    error.message
                        ?: "راهنمای هوشمند غذا و آب در دسترس نیست."
                )
            }

            else -> {
                AiFoodWaterCoachClientException(
                    "راهنمای غذا و آب هوشمند موقتاً در دسترس نیست. بعداً دوباره تلاش کنید."
                )
            }
        }
    }
}
