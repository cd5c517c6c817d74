/*
 * Keeps a running total of tokens reported by responses in SharedPreferences. LOCK lives in the
 * companion, so it is shared by every instance and serializes the read-add-write across stores
 * using the same file.
 */
package com.torvalia.app.data

import android.content.Context

import org.json.JSONObject

class OpenAiUsageStore(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    val totalTokens: Long
        get() = synchronized(LOCK) {
            preferences.getLong(KEY_TOTAL_TOKENS, 0L).coerceAtLeast(0L)
        }

    fun addResponseUsage(response: JSONObject) {
        val reportedTokenCount = response.reportedTokenCount()
        // Responses with no usage or a zero count cause no write.
        if (reportedTokenCount <= 0L) {
            return
        }
        synchronized(LOCK) {
            val currentTotal = preferences.getLong(KEY_TOTAL_TOKENS, 0L).coerceAtLeast(0L)
            // Saturates instead of wrapping negative: a total of Long.MAX_VALUE minus 5 plus 10
            // reported stays at Long.MAX_VALUE.
            val updatedTotal = if (Long.MAX_VALUE - currentTotal >= reportedTokenCount) {
                currentTotal + reportedTokenCount
            } else {
                Long.MAX_VALUE
            }
            preferences.edit().putLong(KEY_TOTAL_TOKENS, updatedTotal).apply()
        }
    }

    fun clear() {
        synchronized(LOCK) {
            preferences.edit().clear().apply()
        }
    }

    private companion object {
        const val PREFERENCES_NAME = "pose_gym_openai_usage"
        const val KEY_TOTAL_TOKENS = "totalTokens"
        val LOCK = Any()
    }
}
