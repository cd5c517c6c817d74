/*
 * Stores events per owner: implementations supply load and save, and the default methods add
 * versioned snapshots and a save that writes only if the version is unchanged.
 */
package com.torvalia.app.data

import com.torvalia.app.model.HealthEventEnvelope

interface HealthEventRepository {
    fun load(ownerId: String): List<HealthEventEnvelope>
    fun save(ownerId: String, events: List<HealthEventEnvelope>)

    fun snapshot(ownerId: String): HealthEventSnapshot {
        val events = load(ownerId)
        return HealthEventSnapshot(events, healthEventVersion(events))
    }

    fun saveIfVersion(
        ownerId: String,
        expectedVersion: String,
        events: List<HealthEventEnvelope>
    ): HealthEventWriteResult {
        val current = snapshot(ownerId)
        // On a mismatch nothing is written, so the caller can take a new snapshot and retry.
        if (current.version != expectedVersion) return HealthEventWriteResult.CONFLICT
        save(ownerId, events)
        return HealthEventWriteResult.SAVED
    }
}
