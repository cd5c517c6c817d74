/*
 * Carries a semantic search outcome: either the chosen entry with its scores, or a reason for
 * declining plus whatever scores and versions were known at that point.
 */
package com.torvalia.app.data

sealed interface LocalSemanticSearchResult {
    val embeddingModelVersion: String?
    val indexVersion: String?

    data class Match(
        val entry: LocalSemanticVectorEntry,
        val similarity: Float,
        val secondSimilarity: Float,
        override val embeddingModelVersion: String,
        override val indexVersion: String
    ) : LocalSemanticSearchResult

    /**
     * Scores stay null when the search stopped before scoring, and versions stay null for safety
     * or missing-index exits.
     */
    data class NoMatch(
        val reason: LocalSemanticNoMatchReason,
        val topSimilarity: Float? = null,
        val secondSimilarity: Float? = null,
        override val embeddingModelVersion: String? = null,
        override val indexVersion: String? = null
    ) : LocalSemanticSearchResult
}
