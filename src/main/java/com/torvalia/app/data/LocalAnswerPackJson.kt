package com.torvalia.app.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads answer-pack JSON into plain maps and lists: objects become Map<String, Any?>, arrays
 * List<Any?>, JSON null becomes null; numbers, strings and booleans stay as parsed.
 */
object LocalAnswerPackJson {
    /**
     * Throws IllegalArgumentException when the text is not a JSON object.
     */
    fun parseObject(raw: String): Map<String, Any?> {
        val json = try {
            JSONObject(raw)
        } catch (error: org.json.JSONException) {
            throw IllegalArgumentException("answer pack is not a JSON object", error)
        }
        return json.toPlainMap()
    }

    private fun JSONObject.toPlainMap(): Map<String, Any?> =
        keys().asSequence().associateWith { key -> opt(key).toPlainValue() }

    private fun JSONArray.toPlainList(): List<Any?> = List(length()) { index -> opt(index).toPlainValue() }

    private fun Any?.toPlainValue(): Any? = when (this) {
        null, JSONObject.NULL -> null
        is JSONObject -> toPlainMap()
        is JSONArray -> toPlainList()
        else -> this
    }
}
