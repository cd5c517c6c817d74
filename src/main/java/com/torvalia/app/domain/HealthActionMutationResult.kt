/*
 * Represents the outcome of a health record mutation as one of a closed set of values, so failures
 * come back as results that callers match on with when, not as thrown exceptions.
 */
package com.torvalia.app.domain

import com.torvalia.app.data.HealthEventSnapshot
import com.torvalia.app.model.HealthEventEnvelope

/** 행동 mutation 결과이며, 실패는 값으로 드러낸다. */
sealed interface HealthActionMutationResult {
    data class Ready(
        val proposal: HealthRecordMutationProposal,
        val review: HealthMutationReview,
    ) : HealthActionMutationResult

    data class Committed(
        val proposalId: String,
        val events: List<HealthEventEnvelope>,
    ) : HealthActionMutationResult

    /**
     * Has the same fields as Committed, so the two differ only by type.
     */
    data class AlreadyCommitted(
        val proposalId: String,
        val events: List<HealthEventEnvelope>,
    ) : HealthActionMutationResult

    data class Conflict(
        val reasonCode: String,
        val current: HealthEventSnapshot,
    ) : HealthActionMutationResult

    data class Rejected(
        val reasonCode: String,
        val detail: String,
    ) : HealthActionMutationResult
}
