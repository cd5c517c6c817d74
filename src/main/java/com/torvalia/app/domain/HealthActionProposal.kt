/*
 * Holds an uncommitted batch of candidate health events and checks its invariants in init, so
 * every instance that exists has passed each require, or construction threw
 * IllegalArgumentException. The id defaults to a new random UUID on each construction.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.HealthEventEnvelope
import com.torvalia.app.model.HealthEventReviewState
import java.util.UUID

/**
 * 미커밋 후보 이벤트 배치다. 모든 이벤트는 같은 owner와 idempotencyKey를 가지며 DRAFT 상태여야 하고,
 * 이벤트 id는 서로 겹치지 않아야 한다.
 */
data class HealthActionProposal(
    val id: String = UUID.randomUUID().toString(),
    val ownerId: String,
    val idempotencyKey: String,
    val baseVersion: String,
    val sourceText: String,
    val events: List<HealthEventEnvelope>,
    val createdAtEpochMs: Long,
) {
    init {
        require(id.isNotBlank())
        require(ownerId.isNotBlank())
        // matches tests the whole key: it must be 8 to 160 letters, digits, dots, underscores,
        // colons or hyphens.
        require(ID_KEY_PATTERN.matches(idempotencyKey))
        require(baseVersion.isNotBlank())
        require(sourceText.isNotBlank())
        require(events.isNotEmpty())
        require(
            events.all {
                it.ownerId == ownerId &&
                    it.reviewState == HealthEventReviewState.DRAFT
            },
        )
        // Rejects duplicate event ids: ids a, b, a give 2 distinct values against a size of 3.
        require(events.map { it.id }.distinct().size == events.size)
        require(events.all { it.idempotencyKey == idempotencyKey })
        require(createdAtEpochMs > 0L)
    }

    private companion object {
        val ID_KEY_PATTERN = Regex("[A-Za-z0-9._:-]{8,160}")
    }
}
