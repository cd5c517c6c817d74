/*
 * Wraps HealthEventRepository so that loaded events come back sorted by occurrence start. It also
 * converts legacy personal-health, wellness, food-and-water and measurement records into event
 * envelopes through HealthEventMigrations and merges them with the stored events.
 */
package com.torvalia.app.data

import com.torvalia.app.model.FoodWaterLog
import com.torvalia.app.model.HealthEventEnvelope
import com.torvalia.app.model.HealthMeasurement
import com.torvalia.app.model.PersonalHealthLog
import com.torvalia.app.model.WellnessJournal

import java.time.ZoneId

class UnifiedHealthEventRepository(
    private val store: HealthEventRepository
) {
    /**
     * Only load sorts the events. save passes them to the store in the order given.
     */
    fun load(ownerId: String): List<HealthEventEnvelope> = store.load(ownerId).sortedBy {
        it.occurrenceStartEpochMs
    }

    fun save(ownerId: String, events: List<HealthEventEnvelope>) = store.save(ownerId, events)

    fun migrateLegacy(
        ownerId: String,
        personalHealth: PersonalHealthLog,
        wellness: WellnessJournal,
        measurements: List<HealthMeasurement> = emptyList(),
        foodWater: FoodWaterLog = FoodWaterLog(),
        zoneId: ZoneId = ZoneId.systemDefault(),
        recordedAtEpochMs: Long = System.currentTimeMillis()
    ): List<HealthEventEnvelope> {
        val existing = store.load(ownerId)
        val generated = buildList {
            addAll(HealthEventMigrations.fromPersonalHealth(ownerId, personalHealth, zoneId, recordedAtEpochMs))
            addAll(HealthEventMigrations.fromWellnessJournal(ownerId, wellness, zoneId, recordedAtEpochMs))
            addAll(HealthEventMigrations.fromFoodWaterLog(ownerId, foodWater, zoneId.id, recordedAtEpochMs))
            measurements.forEach { add(HealthEventMigrations.fromHealthMeasurement(ownerId, it, zoneId.id, recordedAtEpochMs)) }
        }
        // distinctBy keeps the first event for each id, so stored events win over generated ones
        // with the same id. If every generated id is already stored and the stored ids are unique,
        // the sizes match and nothing is written.
        val merged = (existing + generated).distinctBy { it.id }.sortedBy { it.occurrenceStartEpochMs }
        if (merged.size != existing.size) store.save(ownerId, merged)
        return merged
    }
}
