/*
 * Lists the reasons a local semantic lookup can end without an answer.
 */
package com.torvalia.app.data

enum class LocalSemanticNoMatchReason {
    INDEX_UNAVAILABLE,
    EMBEDDING_UNAVAILABLE,
    EMBEDDING_MODEL_INCOMPATIBLE,
    SAFETY_BLOCKED,
    NO_ELIGIBLE_ANSWER,
    BELOW_NO_ANSWER_THRESHOLD,
    BELOW_SIMILARITY_THRESHOLD,
    AMBIGUOUS,
}
