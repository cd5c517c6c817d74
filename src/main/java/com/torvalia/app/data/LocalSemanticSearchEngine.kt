/*
 * Decides whether a normalized query can be answered from a pack's local answers by embedding it
 * and comparing it with the pack's precomputed semantic index. search runs a fixed gate sequence:
 * safety policy, index presence and validity, model compatibility, embedding sanity, cosine
 * scoring of eligible entries, then two thresholds and a margin test. Every failed gate returns a
 * NoMatch naming the reason, and only a candidate that passes all of them becomes a Match. The
 * embedding model, safety policy and pack are only read.
 */
package com.torvalia.app.data

import kotlin.math.sqrt

class LocalSemanticSearchEngine(
    private val embeddingModel: LocalSemanticEmbeddingModel,
    private val safetyPolicy: LocalSemanticSafetyPolicy = DefaultLocalSemanticSafetyPolicy
) {
    suspend fun search(
        normalizedText: String,
        prediction: IntentPrediction,
        answerPack: LocalAnswerPack
    ): LocalSemanticSearchResult {
        // Safety is checked before the index or model is touched, so a blocked query never gets
        // embedded.
        if (!safetyPolicy.allows(normalizedText, prediction, answerPack)) {
            return LocalSemanticSearchResult.NoMatch(LocalSemanticNoMatchReason.SAFETY_BLOCKED)
        }
        val index = answerPack.semanticIndex
            ?: return LocalSemanticSearchResult.NoMatch(LocalSemanticNoMatchReason.INDEX_UNAVAILABLE)
        if (index.validationErrors().isNotEmpty()) {
            return LocalSemanticSearchResult.NoMatch(
                reason = LocalSemanticNoMatchReason.INDEX_UNAVAILABLE,
                embeddingModelVersion = index.manifest.embeddingModelVersion,
                indexVersion = index.manifest.indexVersion
            )
        }
        // Stored vectors are comparable with the query only if the same model id, version and
        // dimension produced them.
        if (index.manifest.embeddingModelId != embeddingModel.modelId ||
            index.manifest.embeddingModelVersion != embeddingModel.modelVersion ||
            index.manifest.dimension != embeddingModel.dimension
        ) {
            return LocalSemanticSearchResult.NoMatch(
                reason = LocalSemanticNoMatchReason.EMBEDDING_MODEL_INCOMPATIBLE,
                embeddingModelVersion = embeddingModel.modelVersion,
                indexVersion = index.manifest.indexVersion
            )
        }
        val queryVector = try {
            embeddingModel.embed(normalizedText)
        } catch (_: Throwable) {
            return LocalSemanticSearchResult.NoMatch(
                reason = LocalSemanticNoMatchReason.EMBEDDING_UNAVAILABLE,
                embeddingModelVersion = embeddingModel.modelVersion,
                indexVersion = index.manifest.indexVersion
            )
        }
        // Non-finite components would poison every score, and an all-zero vector has no direction,
        // so cosine would be undefined.
        if (
            queryVector.size != index.manifest.dimension ||
            queryVector.any { !it.isFinite() } ||
            queryVector.all { it == 0f }
        ) {
            return LocalSemanticSearchResult.NoMatch(
                reason = LocalSemanticNoMatchReason.EMBEDDING_UNAVAILABLE,
                embeddingModelVersion = embeddingModel.modelVersion,
                indexVersion = index.manifest.indexVersion
            )
        }
        // Entries whose answer is missing, disabled or ineligible are dropped, as are entries that
        // cosineSimilarity rejects for a length mismatch or zero norm.
        val scored = index.entries.mapNotNull { entry ->
            val answer = answerPack.answers.firstOrNull {
                it.answerId == entry.answerId &&
                    it.intentId == entry.intentId
            }
            if (answer == null || !answer.enabled || !answer.eligibleForLocalAnswer) return@mapNotNull null
            cosineSimilarity(queryVector, entry.vector)?.let { entry to it }
        }.sortedByDescending { it.second }
        if (scored.isEmpty()) {
            return LocalSemanticSearchResult.NoMatch(
                reason = LocalSemanticNoMatchReason.NO_ELIGIBLE_ANSWER,
                embeddingModelVersion = embeddingModel.modelVersion,
                indexVersion = index.manifest.indexVersion
            )
        }
        val top = scored[0]
        // With a single candidate the runner-up defaults to -1, the lowest cosine, so a top score
        // of 0.8 gets a margin of 1.8.
        val secondScore = scored.getOrNull(1)?.second ?: -1f
        // The no-answer threshold is checked first, so a score below both thresholds is reported
        // as BELOW_NO_ANSWER_THRESHOLD.
        if (top.second < index.manifest.noAnswerThreshold) {
            return LocalSemanticSearchResult.NoMatch(
                LocalSemanticNoMatchReason.BELOW_NO_ANSWER_THRESHOLD,
                top.second,
                secondScore,
                embeddingModel.modelVersion,
                index.manifest.indexVersion
            )
        }
        if (top.second < index.manifest.similarityThreshold) {
            return LocalSemanticSearchResult.NoMatch(
                LocalSemanticNoMatchReason.BELOW_SIMILARITY_THRESHOLD,
                top.second,
                secondScore,
                embeddingModel.modelVersion,
                index.manifest.indexVersion
            )
        }
        // Example: a top of 0.82 and a second of 0.79 leave a gap of 0.03, which is below a
        // minimumMargin of 0.05, giving AMBIGUOUS.
        if (top.second - secondScore < index.manifest.minimumMargin) {
            return LocalSemanticSearchResult.NoMatch(
                LocalSemanticNoMatchReason.AMBIGUOUS,
                top.second,
                secondScore,
                embeddingModel.modelVersion,
                index.manifest.indexVersion
            )
        }
        return LocalSemanticSearchResult.Match(
            entry = top.first,
            similarity = top.second,
            secondSimilarity = secondScore,
            embeddingModelVersion = embeddingModel.modelVersion,
            indexVersion = index.manifest.indexVersion
        )
    }

    /**
     * Returns null when lengths differ or either vector has zero norm, so the caller drops that
     * entry.
     */
    private fun cosineSimilarity(left: FloatArray, right: FloatArray): Float? {
        if (left.size != right.size) return null
        var dot = 0.0
        var leftNormSquared = 0.0
        var rightNormSquared = 0.0
        for (index in left.indices) {
            // Each product is a Float, but the sums accumulate in Double to limit rounding over
            // long vectors.
            dot += left[index] * right[index]
            leftNormSquared += left[index] * left[index]
            rightNormSquared += right[index] * right[index]
        }
        if (leftNormSquared <= 0.0 || rightNormSquared <= 0.0) return null
        val similarity = dot / (sqrt(leftNormSquared) * sqrt(rightNormSquared))
        // Clamping absorbs rounding that can push the result slightly outside [-1, 1].
        return similarity.toFloat().coerceIn(-1f, 1f)
    }
}
