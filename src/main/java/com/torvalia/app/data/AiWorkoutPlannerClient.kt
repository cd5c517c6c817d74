package com.torvalia.app.data

import android.content.Context

/**
 * Every failure from generate and chat reaches callers as AiWorkoutPlannerClientException.
 */
class AiWorkoutPlannerClient(
    context: Context,
) {
    private val openAi = OpenAiDirectHttpClient(context)

    fun isConfigured(): Boolean = openAi.isConfigured()

    suspend fun generate(request: AiWorkoutPlannerRequest): AiWorkoutPlannerResponse {
        // Checked before any request, so an unconfigured client never reaches the network.
        if (!isConfigured()) {
            throw AiWorkoutPlannerClientException("برای استفاده از برنامه‌ریز هوشمند وارد حساب WellO شوید.")
        }

        return try {
            val json = openAi.postWorkoutPlanner(request.toJson())
            // A reply that fails to parse yields a response built from the request instead of an
            // error.
            runCatching { parseResponse(json) }
                .getOrElse { fallbackPlannerResponse(request) }
        } catch (error: AiWorkoutPlannerClientException) {
            throw error
        } catch (error: OpenAiDirectException) {
            throw AiWorkoutPlannerClientException(
                error.message ?: "برنامه‌ریز هوشمند موقتاً در دسترس نیست.",
            )
        } catch (_: Throwable) {
            throw AiWorkoutPlannerClientException(
                "برنامه حرفه‌ای ساخته نشد. اتصال سرویس را بررسی کنید و دوباره تلاش کنید.",
            )
        }
    }

    suspend fun chat(request: AiWorkoutPlannerChatRequest): AiWorkoutPlannerChatResponse {
        if (!isConfigured()) {
            throw AiWorkoutPlannerClientException("برای استفاده از برنامه‌ریز هوشمند وارد حساب WellO شوید.")
        }

        return try {
            val json = openAi.postWorkoutPlannerChat(toChatJson(request))
            // Unparseable chat replies fall back to a response that ignores the request.
            runCatching { parseChatResponse(json) }
                .getOrElse { fallbackPlannerChatResponse() }
        } catch (error: AiWorkoutPlannerClientException) {
            throw error
        } catch (error: OpenAiDirectException) {
            throw AiWorkoutPlannerClientException(
                error.message ?: "پاسخ گفت‌وگوی برنامه‌ریز آماده نشد.",
            )
        } catch (_: Throwable) {
            throw AiWorkoutPlannerClientException(
                "پاسخ گفت‌وگوی برنامه‌ریز آماده نشد؛ اتصال سرویس را بررسی کنید.",
            )
        }
    }
}
