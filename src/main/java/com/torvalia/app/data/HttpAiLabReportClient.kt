/*
 * Sends one to six lab report page images to the extraction endpoint and parses the reply into
 * LabReportExtraction. The reply may be the extraction itself, recognized by a results key, or a
 * wrapper whose output text holds it. Both shapes end in the same string parser. Every failure
 * surfaces as AiLabReportClientException, with the same mapping as the other AI clients.
 */
package com.torvalia.app.data

import android.content.Context
import com.torvalia.app.domain.LabReportExtraction
import org.json.JSONArray
import org.json.JSONObject

class HttpAiLabReportClient(
    context: Context
) : AiLabReportClient {
    private val openAi = OpenAiDirectHttpClient(context)

    override val isConfigured: Boolean
        get() = openAi.isConfigured()

    override suspend fun extract(
        images: List<String>
    ): LabReportExtraction = runCatching {
        if (!isConfigured) {
            throw AiLabReportClientException(
                "برای استخراج آزمایش وارد حساب WellO شوید."
            )
        }
        // Rejects an empty list and anything over MAX_IMAGES before any network call. For example,
        // 7 pages fail here.
        if (images.isEmpty() || images.size > MAX_IMAGES) {
            throw AiLabReportClientException(
                "حداقل یک و حداکثر 6 صفحه برای بررسی انتخاب کنید."
            )
        }
        val body = JSONObject()
            .put("schemaVersion", 1)
            .put("images", JSONArray(images))
        val response = openAi.postLabReportExtract(body)
        // A direct extraction is reserialized to a string, so toLabReportExtraction parses one
        // input type for both reply shapes.
        val extractionJson = if (response.has("results")) {
            response.toString()
        } else {
            extractOutputText(response)
                ?: throw AiLabReportClientException(
                    "پاسخ استخراج آزمایش خوانده نشد."
                )
        }
        // A parse failure here falls through to the generic temporary-unavailable message below.
        extractionJson.toLabReportExtraction()
    }.getOrElse { error ->
        throw when (error) {
            is AiLabReportClientException -> error
            is OpenAiDirectException -> {
                AiLabReportClientException(
                    error.message
                        ?: "استخراج آزمایش در دسترس نیست."
                )
            }

            else -> {
                AiLabReportClientException(
                    "استخراج آزمایش موقتاً در دسترس نیست. بعداً دوباره تلاش کنید."
                )
            }
        }
    }

    /**
     * Public, so code outside this class can read the page limit enforced in extract.
     */
    companion object {
        const val MAX_IMAGES = 6
    }
}
