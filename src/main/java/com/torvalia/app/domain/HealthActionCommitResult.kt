/*
 * Lists the outcomes of committing a health proposal, which callers handle exhaustively with
 * `when`. Saved carries the stored events and the version computed after writing. AlreadyCommitted
 * means events with the proposal's retry key are already stored. Conflict carries the current
 * snapshot so the caller can rebuild the proposal. Rejected holds a reason code and detail.
 */
package com.torvalia.app.domain

import com.torvalia.app.data.HealthEventSnapshot
import com.torvalia.app.model.HealthEventEnvelope

sealed interface HealthActionCommitResult {
    data class Saved(
        val proposalId: String,
        val events: List<HealthEventEnvelope>,
        val newVersion: String,
    ) : HealthActionCommitResult

    data class AlreadyCommitted(
        val proposalId: String,
        val events: List<HealthEventEnvelope>,
    ) : HealthActionCommitResult

    data class Conflict(
        val reasonCode: String,
        val current: HealthEventSnapshot,
    ) : HealthActionCommitResult

    data class Rejected(
        val reasonCode: String,
        val detail: String,
    ) : HealthActionCommitResult
}
