/*
 * Holds one owner's assistant dialogue as an immutable snapshot of source text, drafts, phase and
 * revision counters, and its init block rejects any combination that breaks the rules below. Each
 * copy reruns these checks, so every step must produce a valid whole state.
 */
package com.torvalia.app.domain

import java.util.UUID

data class HealthAssistantDialogueState(
    val dialogueId: String = UUID.randomUUID().toString(),
    val ownerId: String,
    val phase: HealthDialoguePhase,
    val sourceText: String,
    val drafts: List<HealthAssistantDraftRef>,
    val question: String? = null,
    val clarificationTargetIds: List<String> = emptyList(),
    val messageRevision: Long,
    val accountRevision: Long,
    val frozenDateEpochDay: Long,
    val timeZoneId: String,
    val clarificationAttempts: Int = 0,
    val undoStack: List<List<HealthAssistantDraftRef>> = emptyList(),
    val saveRequestedDraftIds: List<String> = emptyList(),
    val failureReason: String? = null,
    val actionBaseVersion: String? = null,
    val actionIdempotencyKey: String? = null,
    val updatedAtEpochMs: Long,
) {
    init {
        require(dialogueId.isNotBlank() && dialogueId.length <= 160)
        require(ownerId.isNotBlank() && ownerId.length <= 512)
        require(sourceText.isNotBlank() && sourceText.length <= 8000)
        // Draft ids must be unique, because clarification targets and save requests refer to
        // drafts by id; two drafts with the same id fail here.
        require(drafts.map { it.id }.distinct().size == drafts.size)
        require(messageRevision >= 0 && accountRevision >= 0 && frozenDateEpochDay >= 0)
        require(clarificationAttempts >= 0)
        require(updatedAtEpochMs > 0)
        // Every clarification target and save-requested id must name a draft in this snapshot, so
        // removing a draft means pruning these lists in the same copy.
        require(clarificationTargetIds.all { id -> drafts.any { it.id == id } })
        require(saveRequestedDraftIds.all { id -> drafts.any { it.id == id } })
        // The base version and the idempotency key are either both set or both null.
        require((actionBaseVersion == null) == (actionIdempotencyKey == null))
        actionBaseVersion?.let { require(it.isNotBlank()) }
        actionIdempotencyKey?.let { require(it.isNotBlank()) }
        when (phase) {
            HealthDialoguePhase.AWAITING_CLARIFICATION,
            HealthDialoguePhase.AWAITING_REVIEW ->
                require(!question.isNullOrBlank()) { "Awaiting states require a question" }

            HealthDialoguePhase.SAVING -> require(saveRequestedDraftIds.isNotEmpty())
            HealthDialoguePhase.FAILED -> require(!failureReason.isNullOrBlank())
            else -> Unit
        }
        require(phase != HealthDialoguePhase.COMPLETED || saveRequestedDraftIds.isNotEmpty()) {
            "Completed dialogue must identify saved drafts"
        }
    }
}
