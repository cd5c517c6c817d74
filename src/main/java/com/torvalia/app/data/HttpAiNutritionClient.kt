/*
 * Turns a meal description plus up to three images into a nutrition estimate, using the shared
 * direct HTTP client. estimateMeal first checks that the client is configured, that the
 * description is not empty or too long, and that there are not too many images. It then builds one
 * user message whose content list holds the text part followed by one part per image, posts it,
 * and parses the returned output text. Missing or unparsable output yields
 * fallbackNutritionEstimate() instead of an error; other failures surface as
 * AiNutritionClientException, except cancellation, which propagates unchanged.
 */
package com.torvalia.app.data

import android.content.Context

import com.torvalia.app.domain.AiNutritionEstimate
import com.torvalia.app.domain.AiNutritionEstimateRequest

import kotlin.coroutines.cancellation.CancellationException
import org.json.JSONArray
import org.json.JSONObject

internal class HttpAiNutritionClient(
    context: Context
) : AiNutritionClient {
    private val openAi = OpenAiDirectHttpClient(context)

    override fun isConfigured(): Boolean = openAi.isConfigured()

    override suspend fun estimateMeal(request: AiNutritionEstimateRequest): AiNutritionEstimate {
        if (!isConfigured()) {
            throw AiNutritionClientException("برای برآورد هوشمند وارد حساب WellO شوید.")
        }
        // Trimming before the checks means a whitespace-only description counts as empty, and the
        // 2000 limit applies to trimmed text, so 2000 characters pass and 2001 throw.
        val prompt = request.mealDescription.trim()
        if (prompt.isEmpty() || prompt.length > 2000) {
            throw AiNutritionClientException("توضیح وعده غذایی را حداکثر تا 2000 نویسه وارد کنید.")
        }
        if (request.images.size > 3) {
            throw AiNutritionClientException("حداکثر 3 عکس غذا انتخاب کنید.")
        }

        return try {
            val content = JSONArray().put(
                JSONObject()
                    .put("type", "input_text")
                    .put("text", prompt)
            )
            // Each image string is placed after "base64," unchanged, so callers must supply base64
            // JPEG data; image parts keep the list order and come after the text part.
            request.images.forEach { image ->
                content.put(
                    JSONObject()
                        .put("type", "input_image")
                        .put("image_url", "data:image/jpeg;base64,$image")
                        .put("detail", "low")
                )
            }
            val body = JSONObject()
                .put("model", "server-owned")
                .put("assistantContract", "nutrition_estimate")
                .put("max_output_tokens", 1000)
                .put("reasoning", JSONObject().put("effort", "low"))
                .put(
                    "input",
                    JSONArray().put(
                        JSONObject()
                            .put("role", "user")
                            .put("content", content)
                    )
                )
            val json = openAi.postResponses(body)
            // The return inside the elvis leaves estimateMeal at once with the fallback, skipping
            // parsing entirely when no output text is found.
            val text = extractOutputText(json) ?: return fallbackNutritionEstimate()
            // Any exception from parsing or from withDerivedTotals is absorbed here, so malformed
            // model output gives the fallback estimate rather than an error message.
            runCatching {
                text.toNutritionEstimate().withDerivedTotals()
            }.getOrElse { fallbackNutritionEstimate() }
        } catch (error: CancellationException) {
            throw error
        } catch (error: AiNutritionClientException) {
            throw error
        } catch (error: OpenAiDirectException) {
            throw AiNutritionClientException(error.message ?: "برآورد هوشمند در دسترس نیست.")
        } catch (error: Throwable) {
            throw AiNutritionClientException("برآورد هوشمند موقتاً در دسترس نیست. بعداً دوباره تلاش کنید.")
        }
    }
}
