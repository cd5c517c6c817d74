/*
 * Extracts the reply text from a response JSON object and offers a plain function wrapper for Java
 * callers.
 */
@file:JvmName("OpenAiDirectHttpClientKt")

package com.torvalia.app.data

import org.json.JSONObject

fun JSONObject.extractOutputText(): String? {
    val direct = optString("output_text", "")
    // A non-blank top-level output_text wins; otherwise items and parts are scanned in order,
    // returning the first non-blank output_text part of a message item, or null when none exists.
    if (direct.isNotBlank()) return direct
    val output = optJSONArray("output") ?: return null
    for (index in 0 until output.length()) {
        val item = output.optJSONObject(index) ?: continue
        if (item.optString("type") != "message") continue
        val content = item.optJSONArray("content") ?: continue
        for (contentIndex in 0 until content.length()) {
            val part = content.optJSONObject(contentIndex) ?: continue
            if (part.optString("type") == "output_text") {
                val text = part.optString("text", "")
                if (text.isNotBlank()) return text
            }
        }
    }
    return null
}

/**
 * Both functions compile to a static method taking a JSONObject, so the wrapper needs a different
 * JVM name to avoid a signature clash.
 */
@JvmName("extractOutputTextOf")
fun extractOutputText(response: JSONObject): String? = response.extractOutputText()
