/*
 * Builds a LocalSemanticIndex from an already decoded JSON map and throws IllegalArgumentException
 * at the first missing or mistyped field. The manifest is built first, so its init checks run
 * before any entry is read. Each entry is then turned into typed fields and a FloatArray. No
 * count, duplicate or dimension checks happen here, so callers still need validationErrors() on
 * the result.
 */
package com.torvalia.app.data

internal object LocalSemanticIndexJson {
    fun fromJson(value: Map<String, Any?>): LocalSemanticIndex {
        val manifest = LocalSemanticIndexManifest(
            indexVersion = value.requiredString("indexVersion"),
            embeddingModelId = value.requiredString("embeddingModelId"),
            embeddingModelVersion = value.requiredString("embeddingModelVersion"),
            dimension = value.int("dimension", -1),
            similarityThreshold = value.number("similarityThreshold", 0.82f),
            noAnswerThreshold = value.number("noAnswerThreshold", 0.60f),
            minimumMargin = value.number("minimumMargin", 0.05f),
        )
        val rawEntries = value.arrayValue("entries")
            ?: throw IllegalArgumentException("semantic index is missing entries")
        val entries = rawEntries.mapIndexed { index, rawEntry ->
            @Suppress("UNCHECKED_CAST")
            val entry = rawEntry as? Map<String, Any?>
                ?: throw IllegalArgumentException("semantic entry at index $index must be an object")
            val vector = entry.arrayValue("vector")
                ?: throw IllegalArgumentException("semantic entry at index $index is missing vector")
            LocalSemanticVectorEntry(
                entryId = entry.requiredString("entryId"),
                answerId = entry.requiredString("answerId"),
                intentId = entry.requiredString("intentId"),
                vector = FloatArray(vector.size) { valueIndex ->
                    ((vector[valueIndex] as? Number)
                        ?: throw IllegalArgumentException("semantic vector value $valueIndex is not numeric")).toFloat()
                },
            )
        }
        return LocalSemanticIndex(manifest, entries)
    }

    private fun Map<String, Any?>.requiredString(key: String): String {
        val result = string(key)
        // Blank values are treated the same as absent ones.
        require(result.isNotBlank()) { "semantic index field $key is missing" }
        return result
    }
}
