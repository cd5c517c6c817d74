/*
 * Builds an AiStructuredResult from an unwrapped response object in two modes. The strict mode
 * throws IllegalArgumentException, with the offending key as its message, on any missing, empty,
 * oversized or malformed field. The lenient mode tries alternate key spellings, drops bad list
 * items and falls back to defaults. Both modes cap lists at five entries and accept confidence
 * only as a finite number within 0 to 1.
 */
package com.torvalia.app.data

import com.torvalia.app.domain.AiExerciseAlternative
import com.torvalia.app.domain.AiStructuredResult
import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.requiredAiStructuredResult(): AiStructuredResult {
    // An empty array is allowed, but six or more entries reject the whole result.
    val alternatives = requiredStructuredArray("exercise_alternatives", 0, 5)
    val exerciseAlternatives = List(alternatives.length()) { index ->
        val alternative = alternatives.getJSONObject(index)
        // The key set must match exactly, so an extra key such as "score" fails as surely as a
        // missing one.
        if (alternative.keys().asSequence().toSet() != setOf("exercise_id", "title", "reason")) {
            throw IllegalArgumentException("exercise_alternatives")
        }
        AiExerciseAlternative(
            exerciseId = alternative.requiredStructuredId("exercise_id"),
            title = alternative.requiredStructuredText("title", 100),
            reason = alternative.requiredStructuredText("reason", 200),
        )
    }
    // Only a JSON number counts; a string "0.8" is not a Number and throws here.
    val confidence = (opt("confidence") as? Number)?.toDouble()
        ?.takeIf { it.isFinite() && it in 0.0..1.0 }
        ?: throw IllegalArgumentException("confidence")
    return AiStructuredResult(
        summary = requiredStructuredText("summary", 2_000),
        nextActions = requiredStructuredTextArray("next_actions", 0, 5, 240),
        reason = requiredStructuredText("reason", 500),
        warnings = requiredStructuredTextArray("warnings", 0, 5, 240),
        exerciseAlternatives = exerciseAlternatives,
        confidence = confidence,
    )
}

/**
 * The summary tries eight keys in order and otherwise uses AI_INSUFFICIENT_INFORMATION; a missing
 * or out-of-range confidence becomes 0.5 instead of failing.
 */
fun JSONObject.lenientAiStructuredResult(): AiStructuredResult =
    AiStructuredResult(
        summary = firstStructuredText(
            "summary", "answer", "response", "text", "message", "content", "reason", "explanation", maximum = 2_000,
        ) ?: AI_INSUFFICIENT_INFORMATION,
        nextActions = optionalStructuredTextArray("next_actions", "nextActions", maximumItems = 5, itemMaximum = 240),
        reason = firstStructuredText("reason", "explanation", maximum = 500).orEmpty(),
        warnings = optionalStructuredTextArray("warnings", "warning", maximumItems = 5, itemMaximum = 240),
        exerciseAlternatives = firstJsonArray("exercise_alternatives", "exerciseAlternatives")
            ?.let { array ->
                buildList {
                    // Entries past the fifth are ignored, and a malformed entry is dropped alone,
                    // so the list can be shorter than the input.
                    repeat(minOf(array.length(), 5)) { index ->
                        runCatching {
                            val alternative = array.getJSONObject(index)
                            // The id rule matches the strict parser: "bench_press" passes, while
                            // "Bench" or "ab" drops that entry.
                            val id = alternative.firstStructuredText("exercise_id", "exerciseId", maximum = 64)
                                ?.takeIf { Regex("[a-z0-9_]{3,64}").matches(it) }
                                ?: return@runCatching null
                            AiExerciseAlternative(
                                exerciseId = id,
                                title = alternative.firstStructuredText("title", maximum = 100) ?: return@runCatching null,
                                reason = alternative.firstStructuredText("reason", maximum = 200) ?: return@runCatching null,
                            )
                        }.getOrNull()?.let(::add)
                    }
                }
            }
            ?: emptyList(),
        confidence = (opt("confidence") as? Number)?.toDouble()
            ?.takeIf { it.isFinite() && it in 0.0..1.0 }
            ?: 0.5,
    )

/**
 * The JvmName avoids a clash with the extension, which has the same JVM signature.
 */
@JvmName("lenientAiStructuredResultOf")
fun lenientAiStructuredResult(json: JSONObject): AiStructuredResult = json.lenientAiStructuredResult()

private fun JSONObject.requiredStructuredText(key: String, maximum: Int): String {
    val value = optString(key, "").trim()
    // Whitespace-only text counts as empty, and the key names the failing field.
    if (value.isEmpty() || value.length > maximum) throw IllegalArgumentException(key)
    return value
}

private fun JSONObject.firstStructuredText(vararg keys: String, maximum: Int): String? =
    keys.asSequence()
        .map { optString(it, "").trim() }
        .firstOrNull { it.isNotEmpty() && it.length <= maximum }

private fun JSONObject.optionalStructuredTextArray(
    vararg keys: String,
    maximumItems: Int,
    itemMaximum: Int,
): List<String> {
    val array = firstJsonArray(*keys) ?: return emptyList()
    return buildList {
        // A blank or overlong item is skipped, so three inputs with one too long give two items.
        repeat(minOf(array.length(), maximumItems)) { index ->
            val item = array.optString(index, "").trim()
            if (item.isNotEmpty() && item.length <= itemMaximum) add(item)
        }
    }
}

private fun JSONObject.firstJsonArray(vararg keys: String): JSONArray? =
    keys.asSequence().mapNotNull { optJSONArray(it) }.firstOrNull()

private fun JSONObject.requiredStructuredId(key: String): String =
    requiredStructuredText(key, 64).also {
        if (!Regex("[a-z0-9_]{3,64}").matches(it)) throw IllegalArgumentException(key)
    }

/**
 * A missing key or a non-array value fails the same way as a count outside minimum..maximum.
 */
private fun JSONObject.requiredStructuredArray(key: String, minimum: Int, maximum: Int): JSONArray {
    val array = optJSONArray(key) ?: throw IllegalArgumentException(key)
    if (array.length() !in minimum..maximum) throw IllegalArgumentException(key)
    return array
}

private fun JSONObject.requiredStructuredTextArray(
    key: String,
    minimum: Int,
    maximum: Int,
    itemMaximum: Int,
): List<String> {
    val array = requiredStructuredArray(key, minimum, maximum)
    // Unlike the optional variant, one bad item rejects the whole array.
    return List(array.length()) { index ->
        array.optString(index, "").trim()
            .takeIf { it.isNotEmpty() && it.length <= itemMaximum }
            ?: throw IllegalArgumentException(key)
    }
}
