/*
 * Records which index and embedding model a vector set belongs to, together with its score
 * thresholds. The init block rejects inconsistent values at construction, so any instance that
 * exists has passed these checks.
 */
package com.torvalia.app.data

data class LocalSemanticIndexManifest(
    val indexVersion: String,
    val embeddingModelId: String,
    val embeddingModelVersion: String,
    val dimension: Int,
    val similarityThreshold: Float = 0.82f,
    val noAnswerThreshold: Float = 0.60f,
    val minimumMargin: Float = 0.05f,
) {
    init {
        require(indexVersion.isNotBlank()) { "semantic index version must not be blank" }
        require(embeddingModelId.isNotBlank()) { "embedding model ID must not be blank" }
        require(embeddingModelVersion.isNotBlank()) { "embedding model version must not be blank" }
        require(dimension in 1..MAX_DIMENSION) { "semantic embedding dimension is outside the supported range" }
        require(similarityThreshold in -1f..1f) { "similarity threshold must be between -1 and 1" }
        require(noAnswerThreshold in -1f..1f) { "no-answer threshold must be between -1 and 1" }
        // Keeps the thresholds ordered: the defaults 0.60 and 0.82 pass, while 0.90 against 0.82
        // throws.
        require(noAnswerThreshold <= similarityThreshold) {
            "no-answer threshold must not exceed similarity threshold"
        }
        require(minimumMargin in 0f..2f) { "semantic margin must be between 0 and 2" }
    }

    companion object {
        const val MAX_DIMENSION = 2_048
    }
}
