/*
 * Asks the shared direct HTTP client for workout coaching advice and maps the reply to
 * AiWorkoutCoachAdvice. Unlike a message list, the input field here is the request's JSON rendered
 * as one raw string. Absent or unparsable output falls back to fallbackCoachAdvice(); other
 * failures become AiWorkoutCoachClientException, while cancellation is rethrown.
 */
package com.torvalia.app.data

import android.content.Context

import com.torvalia.app.domain.AiWorkoutCoachAdvice
import com.torvalia.app.domain.AiWorkoutCoachRequest

import kotlin.coroutines.cancellation.CancellationException
import org.json.JSONObject

internal class HttpAiWorkoutCoachClient(
    context: Context
) : AiWorkoutCoachClient {
    private val openAi = OpenAiDirectHttpClient(context)

    /**
     * A getter, so configuration is re-read on every access rather than fixed at construction.
     */
    override val isConfigured: Boolean get() = openAi.isConfigured()

    override suspend fun requestAdvice(request: AiWorkoutCoachRequest): AiWorkoutCoachAdvice {
        if (!isConfigured) {
            throw AiWorkoutCoachClientException("برای مربی هوشمند وارد حساب WellO شوید.")
        }
        return try {
            val body = JSONObject()
                .put("model", "server-owned")
                .put("assistantContract", "workout_coach")
                .put("max_output_tokens", 700)
                .put("reasoning", JSONObject().put("effort", "low"))
                .put("input", request.toJson().toString())
            val json = openAi.postResponses(body)
            // No output text ends the call with the fallback advice before any parsing runs.
            val text = extractOutputText(json) ?: return fallbackCoachAdvice()
            runCatching { text.toAdvice() }.getOrElse { fallbackCoachAdvice() }
        } catch (error: CancellationException) {
            // Listed first so coroutine cancellation escapes instead of reaching the Throwable
            // branch.
            throw error
        } catch (error: AiWorkoutCoachClientException) {
            throw error
        } catch (error: OpenAiDirectException) {
            throw AiWorkoutCoachClientException(error.message ?: "مربی هوشمند در دسترس نیست.")
        } catch (error: Throwable) {
            throw AiWorkoutCoachClientException("مربی هوشمند موقتاً در دسترس نیست. بعداً دوباره تلاش کنید.")
        }
    }
}
