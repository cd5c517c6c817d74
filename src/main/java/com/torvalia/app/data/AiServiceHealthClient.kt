/*
 * Checks AI service connection state by delegating to OpenAiDirectHttpClient.
 */
package com.torvalia.app.data

import android.content.Context

class AiServiceHealthClient(context: Context) {
    private val openAi = OpenAiDirectHttpClient(context)

    suspend fun check(): AiServiceConnection = openAi.checkConnection()
}
