/*
 * Produces an AI weekly review by serializing the whole AiWeeklyReviewRequest to a JSON string and
 * sending it as the single text part of one user message. generate checks configuration, posts
 * through the shared client, and parses the output text with the original request as context. When
 * there is no output text or parsing fails, it returns fallbackWeeklyReview built from that same
 * request. Cancellation propagates; other failures become AiWeeklyReviewClientException.
 */
package com.torvalia.app.data

import android.content.Context

import com.torvalia.app.domain.AiWeeklyReview
import com.torvalia.app.domain.AiWeeklyReviewRequest

import kotlin.coroutines.cancellation.CancellationException
import org.json.JSONArray
import org.json.JSONObject

internal class HttpAiWeeklyReviewClient(
    context: Context
) : AiWeeklyReviewClient {
    private val openAi = OpenAiDirectHttpClient(context)

    override fun isConfigured(): Boolean = openAi.isConfigured()

    override suspend fun generate(request: AiWeeklyReviewRequest): AiWeeklyReview {
        if (!isConfigured()) {
            throw AiWeeklyReviewClientException("برای مرور هوشمند وارد حساب WellO شوید.")
        }
        return try {
            // The request data travels as a string inside a text part, not as a nested JSON
            // object, so the receiving side sees it as plain text.
            val body = JSONObject()
                .put("model", "server-owned")
                .put("assistantContract", "weekly_review")
                .put("max_output_tokens", 1500)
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
            val json = openAi.postResponses(body)
            // Returns early with the request-based fallback when the response carries no
            // extractable text.
            val text = extractOutputText(json) ?: return fallbackWeeklyReview(request)
            runCatching {
                text.toWeeklyReview(request)
            }.getOrElse { fallbackWeeklyReview(request) }
        } catch (error: CancellationException) {
            throw error
        } catch (error: AiWeeklyReviewClientException) {
            throw error
        } catch (error: OpenAiDirectException) {
            throw AiWeeklyReviewClientException(error.message ?: "مرور هفتگی هوشمند در دسترس نیست.")
        } catch (error: Throwable) {
            throw AiWeeklyReviewClientException("مرور هفتگی هوشمند موقتاً در دسترس نیست. بعداً دوباره تلاش کنید.")
        }
    }
}
