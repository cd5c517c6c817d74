/*
 * Turns coach text into speech audio bytes by posting a small versioned JSON body through
 * OpenAiDirectHttpClient. Every failure reaches the caller as AiCoachSpeechClientException. The
 * configuration and length checks run inside runCatching, so their own exceptions pass through the
 * getOrElse mapping unchanged.
 */
package com.torvalia.app.data

import android.content.Context
import org.json.JSONObject

class HttpAiCoachSpeechClient(
    context: Context
) : AiCoachSpeechClient {
    private val openAi = OpenAiDirectHttpClient(context)

    override val isConfigured: Boolean
        get() = openAi.isConfigured()

    override suspend fun synthesize(
        text: String,
        language: AppLanguage
    ): ByteArray = runCatching {
        val cleanText = text.trim()
        if (!isConfigured) {
            throw AiCoachSpeechClientException(
                "برای راهنمای صوتی وارد حساب WellO شوید."
            )
        }
        // Length is measured after trimming, so surrounding whitespace doesn't count toward the
        // 240-character cap. Whitespace-only input fails here too.
        if (cleanText.isEmpty() || cleanText.length > MAX_TEXT_LENGTH) {
            throw AiCoachSpeechClientException("متن راهنمای صوتی معتبر نیست.")
        }
        val body = JSONObject()
            .put("schemaVersion", 1)
            .put("language", language.languageTag)
            .put("text", cleanText)

        openAi.postSpeech(body)
    }.getOrElse { error ->
        throw when (error) {
            is AiCoachSpeechClientException -> error
            is OpenAiDirectException -> {
                AiCoachSpeechClientException(
                    error.message
                        ?: "تولید صدای سرویس هوشمند در دسترس نیست."
                )
            }

            else -> {
                AiCoachSpeechClientException(
                    "تولید صدای سرویس هوشمند موقتاً در دسترس نیست."
                )
            }
        }
    }

    private companion object {
        const val MAX_TEXT_LENGTH = 240
    }
}
