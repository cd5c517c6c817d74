/*
 * Turns raw answer-pack bytes into a checked LocalAnswerPack, or throws IllegalArgumentException.
 * decode parses the UTF-8 JSON, builds the content manifest and cross-checks it against an
 * optional delivery manifest. It then parses the answers and the optional semantic index, and runs
 * the pack's own validation plus an expiry check. Only after all that does it compare the bytes'
 * checksum and size with the delivery manifest. sha256 is public, so callers can hash bytes the
 * same way.
 */
package com.torvalia.app.data

import java.security.MessageDigest
import java.util.Locale

object LocalAnswerPackCodec {
    fun decode(bytes: ByteArray, deliveryManifest: AnswerPackManifest? = null): LocalAnswerPack {
        val root = LocalAnswerPackJson.parseObject(bytes.toString(Charsets.UTF_8))
        // Only schema 1 is accepted; a missing schemaVersion reads as -1 and fails here.
        if (root.int("schemaVersion", -1) != 1) throw IllegalArgumentException("unsupported answer-pack schemaVersion")
        val manifestJson = root.objectValue("manifest") ?: throw IllegalArgumentException("answer pack is missing manifest")
        // With a delivery manifest present, size and checksum are copied from it rather than
        // measured, so the pack carries the values it was delivered under; the actual bytes are
        // checked against them at the end. Empty optional strings and a non-positive
        // embeddingDimension become null.
        val contentManifest = AnswerPackManifest(
            answerPackId = manifestJson.requiredString("answerPackId"),
            contentVersion = manifestJson.int("contentVersion", -1),
            requiredModelId = manifestJson.requiredString("requiredModelId"),
            requiredModelVersion = manifestJson.requiredString("requiredModelVersion"),
            labelsVersion = manifestJson.requiredString("labelsVersion"),
            sizeBytes = deliveryManifest?.sizeBytes ?: bytes.size.toLong(),
            sha256 = deliveryManifest?.sha256 ?: sha256(bytes),
            minimumAppVersionCode = manifestJson.int("minimumAppVersionCode", -1),
            contractVersion = manifestJson.int("contractVersion", 1),
            reviewDate = manifestJson.requiredString("reviewDate"),
            expiresAt = manifestJson.string("expiresAt").takeIf { it.isNotEmpty() },
            downloadUrl = deliveryManifest?.downloadUrl,
            semanticIndexVersion = manifestJson.string("semanticIndexVersion").takeIf { it.isNotEmpty() },
            embeddingModelId = manifestJson.string("embeddingModelId").takeIf { it.isNotEmpty() },
            embeddingModelVersion = manifestJson.string("embeddingModelVersion").takeIf { it.isNotEmpty() },
            embeddingDimension = manifestJson.int("embeddingDimension", -1).takeIf { it > 0 },
        )
        // Each identity field must equal the delivery manifest's, and the first mismatch throws;
        // optional fields match when both sides are null.
        if (deliveryManifest != null) {
            if (contentManifest.answerPackId != deliveryManifest.answerPackId) {
                throw IllegalArgumentException("content manifest answerPackId differs from delivery manifest")
            }
            if (contentManifest.contentVersion != deliveryManifest.contentVersion) {
                throw IllegalArgumentException("content manifest contentVersion differs from delivery manifest")
            }
            if (contentManifest.requiredModelId != deliveryManifest.requiredModelId) {
                throw IllegalArgumentException("content manifest requiredModelId differs from delivery manifest")
            }
            if (contentManifest.requiredModelVersion != deliveryManifest.requiredModelVersion) {
                throw IllegalArgumentException("content manifest requiredModelVersion differs from delivery manifest")
            }
            if (contentManifest.labelsVersion != deliveryManifest.labelsVersion) {
                throw IllegalArgumentException("content manifest labelsVersion differs from delivery manifest")
            }
            if (contentManifest.semanticIndexVersion != deliveryManifest.semanticIndexVersion) {
                throw IllegalArgumentException("content manifest semanticIndexVersion differs from delivery manifest")
            }
            if (contentManifest.embeddingModelId != deliveryManifest.embeddingModelId) {
                throw IllegalArgumentException("content manifest embeddingModelId differs from delivery manifest")
            }
            if (contentManifest.embeddingModelVersion != deliveryManifest.embeddingModelVersion) {
                throw IllegalArgumentException("content manifest embeddingModelVersion differs from delivery manifest")
            }
            if (contentManifest.embeddingDimension != deliveryManifest.embeddingDimension) {
                throw IllegalArgumentException("content manifest embeddingDimension differs from delivery manifest")
            }
        }
        // A missing answers array throws, but an empty one parses and is reported later by
        // validationErrors.
        val answers = root.arrayValue("answers")?.let { array ->
            (0 until array.size).map { index ->
                val item = array.objectAt(index)
                // JSON keys differ from property names here: safetyCategory feeds safetyClass and
                // deterministicCalculation feeds requiresCalculation; answers are enabled unless
                // they say otherwise.
                LocalAnswer(
                    answerId = item.requiredString("answerId"),
                    intentId = item.requiredString("intentId"),
                    answerText = item.requiredString("answerText"),
                    safetyClass = parseSafetyCategory(item.requiredString("safetyCategory")),
                    requiredContextKeys = item.stringSet("requiredContextKeys"),
                    clarificationQuestionIds = item.stringList("clarificationQuestionIds"),
                    requiresCalculation = item.boolean("deterministicCalculation", false),
                    enabled = item.boolean("enabled", true),
                    requiredEntities = item.stringSet("requiredEntities"),
                    clarificationQuestions = item.stringList("clarificationQuestions")
                )
            }
        } ?: throw IllegalArgumentException("answer pack is missing answers")
        val semanticIndex = root.objectValue("semanticIndex")?.let { LocalSemanticIndexJson.fromJson(it) }
        val pack = LocalAnswerPack(contentManifest, answers, semanticIndex)
        // All validation problems are gathered so that one exception lists every error, joined
        // with semicolons.
        val errors = pack.validationErrors().toMutableList()
        // Expiry is only checked when the review and expiry dates themselves are valid.
        if (errors.none { it.contains("reviewDate") || it.contains("expiresAt") }) {
            if (pack.manifest.isExpired()) errors += "answer pack is expired"
        }
        if (errors.isNotEmpty()) throw IllegalArgumentException(errors.joinToString("; "))
        // Checksum and size are compared only after content validation passes, so a pack with both
        // content errors and a bad checksum reports the content errors.
        if (deliveryManifest != null) {
            // The comparison ignores case because sha256 emits lowercase hex, while the delivery
            // value may use uppercase.
            if (!sha256(bytes).equals(deliveryManifest.sha256, ignoreCase = true)) {
                throw IllegalArgumentException("answer pack checksum mismatch")
            }
            if (bytes.size.toLong() != deliveryManifest.sizeBytes) {
                throw IllegalArgumentException("answer pack size mismatch")
            }
        }
        return pack
    }

    fun sha256(bytes: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
        // Masking with 0xff keeps negative bytes from sign-extending, so byte -1 prints as ff; a
        // 32-byte digest yields 64 hex characters.
        return digest.joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }

    /**
     * Blank values count as missing, so a field holding only spaces throws the same error as an
     * absent one.
     */
    private fun Map<String, Any?>.requiredString(key: String): String =
        string(key).takeIf { it.isNotBlank() }
            ?: throw IllegalArgumentException("answer pack field $key is missing")

    /**
     * Matches an enum name ignoring case, or after turning hyphens into underscores, so a value
     * written as a-b resolves to an entry named A_B; anything else throws.
     */
    private fun parseSafetyCategory(value: String): LocalAiSafetyClass =
        LocalAiSafetyClass.entries.firstOrNull {
            it.name.equals(value, ignoreCase = true) ||
                it.name.lowercase(Locale.US) == value.lowercase(Locale.US).replace('-', '_')
        } ?: throw IllegalArgumentException("unknown safetyCategory: $value")
}
