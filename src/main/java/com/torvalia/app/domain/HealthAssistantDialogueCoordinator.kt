/*
 * Drives a per-owner health assistant dialogue by pairing each HealthAssistantDialogueStateMachine
 * step with the repository. After start, each transition method loads the stored state, returns
 * null when none exists, runs one state machine step and saves the state that step yields. Calls
 * share nothing in memory: the stored state for an owner is the only thing that links one call to
 * the next. So start must run before the other methods for that owner.
 */
package com.torvalia.app.domain

import com.torvalia.app.data.HealthAssistantDialogueStorageException
import java.time.ZoneId

class HealthAssistantDialogueCoordinator(
    private val repository: HealthDialogueStateRepository
) {
    fun start(
        ownerId: String,
        extraction: HealthEventExtraction,
        messageRevision: Long,
        accountRevision: Long,
        nowEpochMs: Long,
        zoneId: ZoneId
    ): HealthDialogueTransition {
        val started = HealthAssistantDialogueStateMachine.begin(
            ownerId = ownerId,
            extraction = extraction,
            messageRevision = messageRevision,
            accountRevision = accountRevision,
            nowEpochMs = nowEpochMs,
            zoneId = zoneId
        )
        // The begun state is saved before interpretation, so if interpret throws, the repository
        // still holds the begun state.
        repository.save(ownerId, started.state)
        val interpreting = HealthAssistantDialogueStateMachine.interpret(started.state, nowEpochMs)
        // Saving the interpreted state a second time replaces the begun state, which leaves
        // exactly one stored state per owner.
        repository.save(ownerId, interpreting.state)
        return interpreting
    }

    fun resume(ownerId: String, nowEpochMs: Long): HealthDialogueTransition? {
        val loaded = repository.load(ownerId) ?: return null
        // Only the INTERPRETING phase is run again. Any other phase is returned unchanged and is
        // not saved.
        if (loaded.phase != HealthDialoguePhase.INTERPRETING) {
            // The reason is built from the phase name in lower case, for example "resumed_"
            // followed by the lowercased name.
            return HealthDialogueTransition(loaded, "resumed_${loaded.phase.name.lowercase()}")
        }
        return HealthAssistantDialogueStateMachine.interpret(loaded, nowEpochMs).also {
            repository.save(ownerId, it.state)
        }
    }

    fun reply(
        ownerId: String,
        replyText: String,
        currentAccountRevision: Long,
        expectedMessageRevision: Long,
        nowEpochMs: Long
    ): HealthDialogueTransition? {
        val loaded = repository.load(ownerId) ?: return null
        // The caller's ownerId becomes currentOwnerId, which lets the state machine compare it
        // with the owner recorded in the loaded state.
        return HealthAssistantDialogueStateMachine.reply(
            state = loaded,
            replyText = replyText,
            currentOwnerId = ownerId,
            currentAccountRevision = currentAccountRevision,
            expectedMessageRevision = expectedMessageRevision,
            nowEpochMs = nowEpochMs
        ).also { repository.save(ownerId, it.state) }
    }

    fun requestSave(
        ownerId: String,
        currentAccountRevision: Long,
        expectedMessageRevision: Long,
        nowEpochMs: Long
    ): HealthDialogueTransition? {
        val loaded = repository.load(ownerId) ?: return null
        return HealthAssistantDialogueStateMachine.requestSave(
            state = loaded,
            currentOwnerId = ownerId,
            currentAccountRevision = currentAccountRevision,
            expectedMessageRevision = expectedMessageRevision,
            nowEpochMs = nowEpochMs
        ).also { repository.save(ownerId, it.state) }
    }

    fun attachActionContext(
        ownerId: String,
        expectedMessageRevision: Long,
        baseVersion: String,
        idempotencyKey: String,
        nowEpochMs: Long
    ): HealthDialogueTransition? {
        val loaded = repository.load(ownerId) ?: return null
        // This guard runs here instead of in the state machine. A mismatched owner or message
        // revision returns null, saves nothing and never checks the account revision.
        if (loaded.ownerId != ownerId || loaded.messageRevision != expectedMessageRevision) return null
        return loaded.copy(
            actionBaseVersion = baseVersion,
            actionIdempotencyKey = idempotencyKey,
            updatedAtEpochMs = nowEpochMs
        ).also {
            repository.save(ownerId, it)
        }.let {
            HealthDialogueTransition(it, "action_context_attached")
        }
    }

    fun confirmSaved(
        ownerId: String,
        currentAccountRevision: Long,
        expectedMessageRevision: Long,
        nowEpochMs: Long
    ): HealthDialogueTransition? {
        val loaded = repository.load(ownerId) ?: return null
        return HealthAssistantDialogueStateMachine.confirmSaved(
            state = loaded,
            currentOwnerId = ownerId,
            currentAccountRevision = currentAccountRevision,
            expectedMessageRevision = expectedMessageRevision,
            nowEpochMs = nowEpochMs
        ).also { repository.save(ownerId, it.state) }
    }

    fun failSaving(ownerId: String, reasonCode: String, nowEpochMs: Long): HealthDialogueTransition? {
        val loaded = repository.load(ownerId) ?: return null
        // Unlike the other steps, no revision or owner check is passed, so the failure applies to
        // whatever state is stored.
        return HealthAssistantDialogueStateMachine.failSaving(loaded, reasonCode, nowEpochMs)
            .also { repository.save(ownerId, it.state) }
    }

    /**
     * The annotation lets Java callers see the checked storage exception that repository.clear can
     * throw.
     */
    @Throws(HealthAssistantDialogueStorageException::class)
    fun clear(ownerId: String) {
        repository.clear(ownerId)
    }
}
