/*
 * Turns extracted health drafts into proposals, builds reviews, and commits them into a per-owner
 * event store using optimistic concurrency. Every proposal records the store version it was built
 * against. Commit writes through `saveIfVersion` only if that version is unchanged. Every produced
 * event is stamped with the proposal's retry key, so commit detects a repeated call by scanning
 * the snapshot for that key before anything else. Corrections and deletes follow the same propose,
 * review, commit order and also check the target record's own revision.
 */
package com.torvalia.app.domain

import com.torvalia.app.data.healthEventVersion as storeHealthEventVersion
import com.torvalia.app.model.HealthEventEnvelope
import com.torvalia.app.data.HealthEventRepository
import com.torvalia.app.data.HealthEventWriteResult
import com.torvalia.app.model.HealthEventReviewState
import com.torvalia.app.model.HealthEventSource
import java.util.UUID
import kotlin.text.Regex

/**
 * A private wrapper that lets this file call the data-layer version function, imported under an
 * alias, by its plain name.
 */
private fun healthEventVersion(events: List<HealthEventEnvelope>): String = storeHealthEventVersion(events)

class HealthActionExecutor(
    private val repository: HealthEventRepository
) {
    // Runs the checks in order and returns the first failure; nothing is written. Source text of
    // exactly 4,000 characters passes and 4,001 fails. The default retry key is "health-" plus a
    // 36-character UUID, which is 43 characters and fits the key pattern.
    fun propose(
        ownerId: String,
        drafts: List<HealthEventDraft>,
        sourceText: String,
        idempotencyKey: String = "health-${UUID.randomUUID()}",
        nowEpochMs: Long = System.currentTimeMillis(),
        expectedBaseVersion: String? = null
    ): HealthActionProposalResult {
        if (ownerId.isBlank()) return HealthActionProposalResult.Rejected("missing_owner", "Account is required")
        if (sourceText.isBlank() || sourceText.length > 4_000) {
            return HealthActionProposalResult.Rejected("invalid_source", "Source text is missing or too long")
        }
        if (!ID_KEY_PATTERN.matches(idempotencyKey)) {
            return HealthActionProposalResult.Rejected("invalid_idempotency_key", "Retry key is invalid")
        }
        if (drafts.isEmpty()) return HealthActionProposalResult.Rejected("no_draft", "No local health draft was extracted")
        // Collects every problem across all drafts instead of stopping at the first. For example,
        // draft 0 needing clarification and draft 1 lacking a time yield
        // "draft_0_needs_clarification,draft_1_needs_time". One draft can add up to three codes.
        val incomplete = drafts.flatMapIndexed { index, draft ->
            buildList {
                if (!draft.canProposeRecord) add("draft_${index}_requires_first_person_assertion")
                if (draft.clarifications.isNotEmpty()) add(
                    "draft_${index}_needs_clarification"
                )
                if (draft.occurrenceStartEpochMs == null) add("draft_${index}_needs_time")
            }
        }
        if (incomplete.isNotEmpty()) {
            return HealthActionProposalResult.Rejected("incomplete_draft", incomplete.joinToString(","))
        }

        // The snapshot is used here only for its version, and only when the caller gives no
        // expectedBaseVersion.
        val snapshot = repository.snapshot(ownerId)
        // Every event starts as a DRAFT with ASSISTANT_TEXT as its source and the proposal time as
        // recordedAt. The `requireNotNull` below cannot throw, because drafts without a start time
        // were rejected above.
        val events = drafts.mapIndexed { index, draft ->
            HealthEventEnvelope(
                // Derived from the retry key so a repeated proposal yields the same event ids.
                id = UUID.nameUUIDFromBytes("$idempotencyKey|$index".toByteArray()).toString(),
                ownerId = ownerId,
                eventType = draft.eventType,
                occurrenceStartEpochMs = requireNotNull(draft.occurrenceStartEpochMs),
                occurrenceEndEpochMs = draft.occurrenceEndEpochMs,
                timePrecision = draft.timePrecision,
                recordedAtEpochMs = nowEpochMs,
                timeZoneId = draft.timeZoneId,
                values = draft.fields,
                source = HealthEventSource.ASSISTANT_TEXT,
                reviewState = HealthEventReviewState.DRAFT,
                sourceText = sourceText,
                idempotencyKey = idempotencyKey
            )
        }
        // A caller-supplied expectedBaseVersion overrides the snapshot's version. Commit returns
        // record_version_changed unless the store still reports exactly this version.
        val proposal = HealthActionProposal(
            ownerId = ownerId,
            idempotencyKey = idempotencyKey,
            baseVersion = expectedBaseVersion ?: snapshot.version,
            sourceText = sourceText,
            events = events,
            createdAtEpochMs = nowEpochMs
        )
        return HealthActionProposalResult.Ready(proposal, buildReview(proposal))
    }

    // Builds the review from the proposal alone, without reading the repository.
    fun review(proposal: HealthActionProposal): HealthActionReview = buildReview(proposal)

    // The retry check must come before the version check. After a successful commit the store
    // version has moved on, so a retried commit would otherwise be reported as
    // record_version_changed instead of AlreadyCommitted.
    fun commit(
        proposal: HealthActionProposal,
        nowEpochMs: Long = System.currentTimeMillis()
    ): HealthActionCommitResult {
        val snapshot = repository.snapshot(proposal.ownerId)
        val existing = snapshot.events.filter { it.idempotencyKey == proposal.idempotencyKey }
        if (existing.isNotEmpty()) {
            // Event ids are compared as sets, so order does not matter. For example, with proposal
            // ids {a, b}, a store holding both as CONFIRMED gives AlreadyCommitted. A store
            // holding only a, or holding b as a DRAFT, gives Conflict with idempotency_key_reused.
            return if (existing.map { it.id }.toSet() == proposal.events.map { it.id }.toSet() &&
                existing.all { it.reviewState == HealthEventReviewState.CONFIRMED }
            ) {
                HealthActionCommitResult.AlreadyCommitted(proposal.id, existing)
            } else {
                HealthActionCommitResult.Conflict("idempotency_key_reused", snapshot)
            }
        }
        if (snapshot.version != proposal.baseVersion) {
            return HealthActionCommitResult.Conflict("record_version_changed", snapshot)
        }
        // Confirmation overwrites recordedAt with the commit time, replacing the proposal time.
        val confirmed = proposal.events.map {
            it.copy(recordedAtEpochMs = nowEpochMs, reviewState = HealthEventReviewState.CONFIRMED)
        }
        // Passes the whole next list, existing events plus the confirmed ones, together with the
        // version the proposal expects.
        val result = repository.saveIfVersion(proposal.ownerId, proposal.baseVersion, snapshot.events + confirmed)
        if (result == HealthEventWriteResult.CONFLICT) {
            // A concurrent writer may have saved this very proposal; treat that as success.
            val latest = repository.snapshot(proposal.ownerId)
            val saved = latest.events.filter { it.idempotencyKey == proposal.idempotencyKey }
            // Unlike the check before the write, this fallback compares only the number of events
            // and their CONFIRMED state, not their ids.
            return if (saved.size == confirmed.size && saved.all { it.reviewState == HealthEventReviewState.CONFIRMED }) {
                HealthActionCommitResult.AlreadyCommitted(proposal.id, saved)
            } else {
                HealthActionCommitResult.Conflict("record_version_changed", latest)
            }
        }
        // The new version is computed locally from the list just written, not read back from the
        // repository.
        return HealthActionCommitResult.Saved(
            proposalId = proposal.id,
            events = confirmed,
            newVersion = healthEventVersion(snapshot.events + confirmed)
        )
    }

    // A thin wrapper around `proposeMutation`. The default key is "health-correction-" plus a
    // UUID, which is 54 characters and fits the pattern.
    fun proposeCorrection(
        ownerId: String,
        eventId: String,
        expectedRecordRevision: Int,
        correction: HealthRecordCorrection,
        idempotencyKey: String = "health-correction-${UUID.randomUUID()}",
        sourceText: String? = null,
        nowEpochMs: Long = System.currentTimeMillis()
    ): HealthActionMutationResult = proposeMutation(
        ownerId,
        eventId,
        expectedRecordRevision,
        HealthRecordMutationKind.CORRECT,
        correction,
        idempotencyKey,
        sourceText,
        nowEpochMs
    )

    // Passes a null correction, which marks the proposal as a pure delete. The default key is
    // "health-delete-" plus a UUID, which is 50 characters.
    fun proposeDelete(
        ownerId: String,
        eventId: String,
        expectedRecordRevision: Int,
        idempotencyKey: String = "health-delete-${UUID.randomUUID()}",
        sourceText: String? = null,
        nowEpochMs: Long = System.currentTimeMillis()
    ): HealthActionMutationResult = proposeMutation(
        ownerId,
        eventId,
        expectedRecordRevision,
        HealthRecordMutationKind.DELETE,
        null,
        idempotencyKey,
        sourceText,
        nowEpochMs
    )

    // Reads the store on every call and throws IllegalArgumentException if the record has
    // disappeared. A replacement exists only for corrections. Its id is a fresh random UUID on
    // each call, and commit generates another, so the previewed id differs from the stored one.
    // Here the replacement keeps the target's recordedAt, whereas commit sets it to the commit
    // time.
    fun review(proposal: HealthRecordMutationProposal): HealthMutationReview {
        val target = repository.snapshot(proposal.ownerId).events.firstOrNull { it.id == proposal.eventId }
            ?: throw IllegalArgumentException("Record no longer exists")
        val replacement = proposal.correction?.let { correction ->
            target.copy(
                id = UUID.randomUUID().toString(),
                occurrenceStartEpochMs = correction.occurrenceStartEpochMs,
                occurrenceEndEpochMs = correction.occurrenceEndEpochMs,
                timePrecision = correction.timePrecision,
                recordedAtEpochMs = target.recordedAtEpochMs,
                timeZoneId = correction.timeZoneId,
                values = correction.values,
                reviewState = HealthEventReviewState.CORRECTED,
                revision = 0,
                sourceText = correction.sourceText ?: target.sourceText,
                idempotencyKey = proposal.idempotencyKey,
                correctedFromId = target.id
            )
        }
        return HealthMutationReview(
            proposalId = proposal.id,
            ownerId = proposal.ownerId,
            kind = proposal.kind,
            eventId = proposal.eventId,
            current = target,
            replacement = replacement
        )
    }

    // Checks run in this order: retry, store version, existence, owner, record revision, already
    // deleted. They repeat the propose-time checks because the store may have changed between
    // propose and commit.
    fun commit(
        proposal: HealthRecordMutationProposal,
        nowEpochMs: Long = System.currentTimeMillis()
    ): HealthActionMutationResult {
        val snapshot = repository.snapshot(proposal.ownerId)
        // Any stored event carrying this key counts as a finished retry. This is possible because
        // every tombstone and replacement written below carries the proposal's key.
        val retries = snapshot.events.filter { it.idempotencyKey == proposal.idempotencyKey }
        if (retries.isNotEmpty()) return HealthActionMutationResult.AlreadyCommitted(proposal.id, retries)
        if (snapshot.version != proposal.baseVersion) {
            return HealthActionMutationResult.Conflict("record_version_changed", snapshot)
        }
        val target = snapshot.events.firstOrNull { it.id == proposal.eventId }
            ?: return HealthActionMutationResult.Rejected("record_not_found", "The record no longer exists")
        if (target.ownerId != proposal.ownerId) {
            return HealthActionMutationResult.Rejected("owner_mismatch", "The record belongs to another account")
        }
        if (target.revision != proposal.expectedRecordRevision) {
            return HealthActionMutationResult.Conflict("record_revision_changed", snapshot)
        }
        if (target.reviewState == HealthEventReviewState.DELETED) {
            return HealthActionMutationResult.Rejected("record_already_deleted", "The record is already deleted")
        }

        // A delete keeps the record's id and bumps its revision, for example from 2 to 3, so any
        // later proposal built against revision 2 gets record_revision_changed.
        val produced = when (proposal.kind) {
            HealthRecordMutationKind.DELETE -> {
                val tombstone = target.copy(
                    recordedAtEpochMs = nowEpochMs,
                    reviewState = HealthEventReviewState.DELETED,
                    revision = target.revision + 1,
                    idempotencyKey = proposal.idempotencyKey
                )
                listOf(tombstone)
            }

            // A correction yields two records. The original becomes DELETED and points at the
            // replacement through correctedFromId. The replacement starts at revision 0 and points
            // back at the original.
            HealthRecordMutationKind.CORRECT -> {
                // Throws if a CORRECT proposal has no correction. `proposeCorrection` always
                // passes a non-null correction.
                val correction = requireNotNull(proposal.correction)
                val replacement = target.copy(
                    id = UUID.randomUUID().toString(),
                    occurrenceStartEpochMs = correction.occurrenceStartEpochMs,
                    occurrenceEndEpochMs = correction.occurrenceEndEpochMs,
                    timePrecision = correction.timePrecision,
                    recordedAtEpochMs = nowEpochMs,
                    timeZoneId = correction.timeZoneId,
                    values = correction.values,
                    reviewState = HealthEventReviewState.CORRECTED,
                    revision = 0,
                    sourceText = correction.sourceText ?: target.sourceText,
                    idempotencyKey = proposal.idempotencyKey,
                    correctedFromId = target.id
                )
                // The original is kept as a deleted record pointing at its replacement.
                listOf(
                    target.copy(
                        recordedAtEpochMs = nowEpochMs,
                        reviewState = HealthEventReviewState.DELETED,
                        revision = target.revision + 1,
                        idempotencyKey = proposal.idempotencyKey,
                        correctedFromId = replacement.id
                    ),
                    replacement
                )
            }
        }
        // Removes the target by id and appends what was produced, so a delete keeps the list size
        // and a correction adds one record.
        val nextEvents = snapshot.events.filterNot { it.id == target.id } + produced
        val result = repository.saveIfVersion(proposal.ownerId, proposal.baseVersion, nextEvents)
        // A lost write is reported as a Conflict with a fresh snapshot. If the same proposal is
        // retried and the other writer's save had stored this key, the retry check above returns
        // AlreadyCommitted.
        if (result == HealthEventWriteResult.CONFLICT) {
            return HealthActionMutationResult.Conflict(
                "record_version_changed",
                repository.snapshot(proposal.ownerId)
            )
        }
        // Returns only the records produced by this mutation, not the full list.
        return HealthActionMutationResult.Committed(proposal.id, produced)
    }

    // Runs the same record checks as commit, plus a non-negative revision check. Here the base
    // version always comes from the current snapshot; callers cannot override it.
    private fun proposeMutation(
        ownerId: String,
        eventId: String,
        expectedRecordRevision: Int,
        kind: HealthRecordMutationKind,
        correction: HealthRecordCorrection?,
        idempotencyKey: String,
        sourceText: String?,
        nowEpochMs: Long
    ): HealthActionMutationResult {
        if (ownerId.isBlank() || eventId.isBlank()) {
            return HealthActionMutationResult.Rejected("missing_identity", "Account and record are required")
        }
        if (expectedRecordRevision < 0) {
            return HealthActionMutationResult.Rejected("invalid_revision", "Record revision is invalid")
        }
        if (!ID_KEY_PATTERN.matches(idempotencyKey)) {
            return HealthActionMutationResult.Rejected("invalid_idempotency_key", "Retry key is invalid")
        }
        val snapshot = repository.snapshot(ownerId)
        val target = snapshot.events.firstOrNull { it.id == eventId }
            ?: return HealthActionMutationResult.Rejected("record_not_found", "The record no longer exists")
        if (target.ownerId != ownerId) {
            return HealthActionMutationResult.Rejected("owner_mismatch", "The record belongs to another account")
        }
        if (target.revision != expectedRecordRevision) {
            return HealthActionMutationResult.Conflict("record_revision_changed", snapshot)
        }
        if (target.reviewState == HealthEventReviewState.DELETED) {
            return HealthActionMutationResult.Rejected("record_already_deleted", "The record is already deleted")
        }
        val proposal = HealthRecordMutationProposal(
            ownerId = ownerId,
            eventId = eventId,
            expectedRecordRevision = expectedRecordRevision,
            baseVersion = snapshot.version,
            kind = kind,
            correction = correction,
            idempotencyKey = idempotencyKey,
            sourceText = sourceText,
            createdAtEpochMs = nowEpochMs
        )
        // `review` reads the repository a second time and throws if the record vanished between
        // the two reads.
        return HealthActionMutationResult.Ready(proposal, review(proposal))
    }

    // Each row exposes the event type as its stableId string. Review state, source and recordedAt
    // are not included.
    private fun buildReview(proposal: HealthActionProposal): HealthActionReview {
        val rows = proposal.events.map { event ->
            HealthActionReviewRow(
                eventId = event.id,
                eventType = event.eventType.stableId,
                occurrenceStartEpochMs = event.occurrenceStartEpochMs,
                occurrenceEndEpochMs = event.occurrenceEndEpochMs,
                timeZoneId = event.timeZoneId,
                values = event.values
            )
        }
        return HealthActionReview(
            proposalId = proposal.id,
            ownerId = proposal.ownerId,
            rows = rows,
            sourceText = proposal.sourceText
        )
    }

    private companion object {
        /**
         * Must match the whole key: 8 to 160 characters drawn from letters, digits, dot,
         * underscore, colon and hyphen. For example, "abc" is too short and any key containing a
         * space fails.
         */
        val ID_KEY_PATTERN = Regex("[A-Za-z0-9._:-]{8,160}")
    }
}
