/*
 * Stores dialogue state keyed by owner id; load yields null when nothing is available, and clear
 * may throw the storage exception.
 */
package com.torvalia.app.domain

import com.torvalia.app.data.HealthAssistantDialogueStorageException

interface HealthDialogueStateRepository {
    fun load(ownerId: String): HealthAssistantDialogueState?

    fun save(ownerId: String, state: HealthAssistantDialogueState)

    @Throws(HealthAssistantDialogueStorageException::class)
    fun clear(ownerId: String)
}
