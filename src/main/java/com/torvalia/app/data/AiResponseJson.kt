/*
 * Turns raw model output into a JSONObject and reads fields from it. Parsing tries the whole
 * trimmed text, then the span from the first '{' to the last '}', and can wrap plain text as a
 * summary. Each parsed object is then unwrapped through output_text or wrapper keys, and the
 * aiText and aiArray helpers take the first usable value among candidate keys.
 */
package com.torvalia.app.data

import org.json.JSONArray
import org.json.JSONObject

fun parseAiResponseObject(raw: String, allowPlainText: Boolean = false): JSONObject {
    val trimmed = raw.trim()
    require(trimmed.isNotBlank()) { "empty_ai_response" }

    parseJsonObject(trimmed)?.let { return it.unwrapAiResponseObject() }

    // Recovers JSON embedded in prose, e.g. `ok: {"summary":"x"} end` yields the `{"summary":"x"}`
    // substring.
    val start = trimmed.indexOf('{')
    val end = trimmed.lastIndexOf('}')
    if (start >= 0 && end > start) {
        parseJsonObject(trimmed.substring(start, end + 1))?.let { return it.unwrapAiResponseObject() }
    }

    if (!allowPlainText) throw IllegalArgumentException("ai_response_not_json")
    // Plain text longer than 2000 characters is cut, not rejected.
    return JSONObject().put("summary", trimmed.take(2_000))
}

fun JSONObject.unwrapAiResponseObject(): JSONObject {
    var current = this
    // At most three unwrapping steps, so `{"data":{"result":{"json":{...}}}}` stops at the `json`
    // object, unopened.
    repeat(3) {
        val outputText = current.optString("output_text", "").trim()
        // The comparison with its own serialization avoids re-parsing the same object.
        if (outputText.isNotEmpty() && outputText != current.toString()) {
            parseJsonObject(outputText)?.let {
                current = it
                return@repeat
            }
        }
        val nested = listOf("data", "result", "response", "json", "structured")
            .firstNotNullOfOrNull { key -> current.optJSONObject(key) }
        // Stops at the first level where no wrapper key holds an object.
        if (nested == null || nested === current) return current
        current = nested
    }
    return current
}

/**
 * Overlong values are skipped in favour of later keys, never truncated.
 */
fun JSONObject.aiText(keys: Array<String>, maximum: Int): String? =
    keys.asSequence()
        .map { optString(it, "").trim() }
        .firstOrNull { it.isNotEmpty() && it.length <= maximum }

/**
 * JvmName is needed because vararg keys compile to the same JVM signature as the Array overload.
 */
@JvmName("aiTextOf")
fun JSONObject.aiText(vararg keys: String, maxLength: Int): String? = aiText(arrayOf(*keys), maxLength)

@JvmName("aiTextIn")
fun aiText(json: JSONObject, vararg keys: String, maxCharacters: Int): String? = json.aiText(arrayOf(*keys), maxCharacters)

fun JSONObject.aiArray(vararg keys: String): JSONArray? =
    keys.asSequence().mapNotNull { optJSONArray(it) }.firstOrNull()

private fun parseJsonObject(value: String): JSONObject? = runCatching { JSONObject(value) }.getOrNull()

const val AI_INSUFFICIENT_INFORMATION = "اطلاعات کافی برای پاسخ دقیق در دسترس نیست."
