/*
 * Sends one to three base64 JPEG photos through OpenAiDirectHttpClient and turns the reply into a
 * PhotoTrainingCheck. assess first checks configuration and photo count. It then builds one user
 * message holding a text instruction plus one low-detail image part per photo, posts it, and
 * extracts the output text. Missing or unparseable output yields fallbackPhotoTrainingCheck
 * instead of an error. Every other failure except cancellation reaches the caller as a
 * PhotoTrainingCheckException.
 */
package com.torvalia.app.data

import android.content.Context
import com.torvalia.app.domain.PhotoTrainingCheck
import kotlin.coroutines.cancellation.CancellationException
import org.json.JSONArray
import org.json.JSONObject

class HttpPhotoTrainingCheckClient(context: Context) : PhotoTrainingCheckClient {
    private val openAi = OpenAiDirectHttpClient(context)

    override val isConfigured: Boolean get() = openAi.isConfigured()

    override suspend fun assess(images: List<String>): PhotoTrainingCheck {
        if (!isConfigured) {
            throw PhotoTrainingCheckException("برای بررسی تصویری وارد حساب WellO شوید.")
        }
        // Zero photos and more than three are rejected, while counts of 1, 2 and 3 pass.
        if (images.isEmpty() || images.size > 3) {
            throw PhotoTrainingCheckException("یک تا 3 عکس انتخاب کنید.")
        }
        return try {
            val body = JSONObject()
                .put("model", "server-owned")
                .put("assistantContract", "photo_training_check")
                .put("max_output_tokens", 1500)
                .put("reasoning", JSONObject().put("effort", "low"))
                .put(
                    "input",
                    JSONArray().put(
                        JSONObject()
                            .put("role", "user")
                            .put("content", JSONArray().apply {
                                put(JSONObject().put("type", "input_text").put("text", "The user explicitly selected ${images.size} photo(s) for this one-time training observation. Return only the requested JSON object."))
                                // Each string is wrapped as a JPEG data URL without checking that
                                // it is valid base64.
                                images.forEach { image ->
                                    put(JSONObject().put("type", "input_image").put("image_url", "data:image/jpeg;base64,$image").put("detail", "low"))
                                }
                            })
                    )
                )
            // A null extraction result returns the fallback at once, skipping parsing.
            val outputText = extractOutputText(openAi.postResponses(body)) ?: return fallbackPhotoTrainingCheck()
            // Parse failures also map to the fallback, so malformed model output never becomes an
            // exception for the caller.
            runCatching { outputText.toPhotoTrainingCheck() }.getOrElse { fallbackPhotoTrainingCheck() }
        } catch (error: CancellationException) {
            throw error
        } catch (error: PhotoTrainingCheckException) {
            throw error
        } catch (error: OpenAiDirectException) {
            // Keeps the client's message and uses a fixed user-facing text only when that message
            // is null.
            throw PhotoTrainingCheckException(error.message ?: "بررسی تصویری هوشمند در دسترس نیست.")
        } catch (_: Throwable) {
            throw PhotoTrainingCheckException("بررسی تصویری آماده نشد. دوباره تلاش کنید.")
        }
    }
}
