/*
 * Contract with an isConfigured flag and a suspending synthesize call that returns bytes.
 */
package com.torvalia.app.data

interface AiCoachSpeechClient {
    val isConfigured: Boolean
    suspend fun synthesize(text: String, language: AppLanguage): ByteArray
}
