/*
 * Describes a change to one owner's health record, tied to the revision and version it was based
 * on; init rejects blank ids, negative revisions and malformed keys.
 */
package com.torvalia.app.domain

import java.util.UUID

data class HealthRecordMutationProposal(
    val id: String = UUID.randomUUID().toString(),
    val ownerId: String,
    val eventId: String,
    val expectedRecordRevision: Int,
    val baseVersion: String,
    val kind: HealthRecordMutationKind,
    val correction: HealthRecordCorrection? = null,
    val idempotencyKey: String,
    val sourceText: String? = null,
    val createdAtEpochMs: Long,
) {
    init {
        require(id.isNotBlank() && ownerId.isNotBlank() && eventId.isNotBlank())
        require(expectedRecordRevision >= 0)
        require(baseVersion.isNotBlank())
        require(ID_KEY_PATTERN.matches(idempotencyKey))
        // A correction is present exactly when kind is CORRECT, so a DELETE carrying one fails.
        require((kind == HealthRecordMutationKind.CORRECT) == (correction != null))
        require(sourceText == null || sourceText.isNotBlank())
        require(createdAtEpochMs > 0L)
    }

    private companion object {
        /**
         * Keys are 8 to 160 letters, digits, dots, underscores, colons or hyphens.
         */
        val ID_KEY_PATTERN = Regex("""[A-Za-z0-9._:-]{8,160}""")
    }
}
