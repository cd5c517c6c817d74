/*
 * Converts an answer pack manifest between JSON text and AnswerPackManifest. Reading hands the raw
 * text to LocalAnswerPackJson, takes the fields from either a nested "manifest" object or the top
 * level, and turns empty optional strings and non-positive embedding dimensions into null. Writing
 * builds the object by hand with StringBuilder extension helpers. Each helper adds a separating
 * comma, the quoted name and a value, so fields always come out in one fixed order.
 */
package com.torvalia.app.data

import java.util.Locale

object AnswerPackManifestJson {
    /**
     * Accepts both {"manifest": {...}} and a bare manifest object; sizeBytes takes any JSON number
     * and truncates it to Long, falling back to 0 when it is absent or not a number.
     */
    fun fromJson(raw: String): AnswerPackManifest {
        val parsed = LocalAnswerPackJson.parseObject(raw)
        val source = parsed.objectValue("manifest") ?: parsed
        return AnswerPackManifest(
            answerPackId = source.string("answerPackId"),
            contentVersion = source.int("contentVersion", -1),
            requiredModelId = source.string("requiredModelId"),
            requiredModelVersion = source.string("requiredModelVersion"),
            labelsVersion = source.string("labelsVersion"),
            sizeBytes = (source["sizeBytes"] as? Number)?.toLong() ?: 0L,
            sha256 = source.string("sha256"),
            minimumAppVersionCode = source.int("minimumAppVersionCode", -1),
            contractVersion = source.int("contractVersion", 1),
            reviewDate = source.string("reviewDate"),
            expiresAt = source.string("expiresAt").takeIf { it.isNotEmpty() },
            downloadUrl = source.string("downloadUrl").takeIf { it.isNotEmpty() },
            semanticIndexVersion = source.string("semanticIndexVersion").takeIf { it.isNotEmpty() },
            embeddingModelId = source.string("embeddingModelId").takeIf { it.isNotEmpty() },
            embeddingModelVersion = source.string("embeddingModelVersion").takeIf { it.isNotEmpty() },
            embeddingDimension = source.int("embeddingDimension", -1).takeIf { it > 0 },
        )
    }

    /**
     * The field helpers must run between the opening and closing braces, because the comma logic
     * looks at the builder's last character.
     */
    fun toJson(manifest: AnswerPackManifest): String {
        val builder = StringBuilder()
        builder.append('{')
        builder.appendField("answerPackId", manifest.answerPackId)
        builder.appendNumberField("contentVersion", manifest.contentVersion)
        builder.appendField("requiredModelId", manifest.requiredModelId)
        builder.appendField("requiredModelVersion", manifest.requiredModelVersion)
        builder.appendField("labelsVersion", manifest.labelsVersion)
        builder.appendNumberField("sizeBytes", manifest.sizeBytes)
        // Lowercased with Locale.US so the written hash does not depend on the device locale.
        builder.appendField("sha256", manifest.sha256.lowercase(Locale.US))
        builder.appendNumberField("minimumAppVersionCode", manifest.minimumAppVersionCode)
        builder.appendNumberField("contractVersion", manifest.contractVersion)
        builder.appendField("reviewDate", manifest.reviewDate)
        // A null optional string is written as JSON null rather than left out.
        builder.appendNullableField("expiresAt", manifest.expiresAt)
        builder.appendNullableField("downloadUrl", manifest.downloadUrl)
        builder.appendNullableField("semanticIndexVersion", manifest.semanticIndexVersion)
        builder.appendNullableField("embeddingModelId", manifest.embeddingModelId)
        builder.appendNullableField("embeddingModelVersion", manifest.embeddingModelVersion)
        // Unlike the nullable strings, a null dimension leaves out the key entirely.
        manifest.embeddingDimension?.let { builder.appendNumberField("embeddingDimension", it) }
        builder.append('}')
        return builder.toString()
    }

    private fun StringBuilder.appendField(name: String, value: String) {
        appendCommaIfNeeded()
        append(name.quote()).append(':').append(value.quote())
    }

    private fun StringBuilder.appendNullableField(name: String, value: String?) {
        appendCommaIfNeeded()
        append(name.quote()).append(':').append(value?.quote() ?: "null")
    }

    /**
     * Appends the number's toString unquoted, for example 1024 for sizeBytes.
     */
    private fun StringBuilder.appendNumberField(name: String, value: Number) {
        appendCommaIfNeeded()
        append(name.quote()).append(':').append(value)
    }

    /**
     * Adds a comma unless this is the first field: right after "{" nothing is added, while after a
     * previous value such as "abc" in quotes a comma is added.
     */
    private fun StringBuilder.appendCommaIfNeeded() {
        if (isNotEmpty() && last() != '{') append(',')
    }

    /**
     * Escapes backslash, double quote, newline, carriage return and tab; every other character is
     * copied as is.
     */
    private fun String.quote(): String = buildString {
        append('"')
        this@quote.forEach { character ->
            when (character) {
                '\\' -> append("\\\\")
                '"' -> append("\\\"")
                '\n' -> append("\\n")
                '\r' -> append("\\r")
                '\t' -> append("\\t")
                else -> append(character)
            }
        }
        append('"')
    }
}
