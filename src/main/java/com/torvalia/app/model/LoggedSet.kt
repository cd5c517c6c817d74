/*
 * Records one performed set of an exercise, with planned and completed reps, optional load, effort
 * and per-rep records, and derives its external load volume from weight and completed reps.
 */
package com.torvalia.app.model

import java.util.UUID

/**
 * The default for loadEquipment depends on weightKg: NONE when it is null, otherwise OTHER; for
 * example, 20.0 kg over 8 completed reps gives a volume of 160.0.
 */
data class LoggedSet(
    val id: String = UUID.randomUUID().toString(),
    val exerciseId: String,
    val exerciseTitle: String,
    val setNumber: Int,
    val plannedReps: Int,
    val completedReps: Int,
    val weightKg: Double? = null,
    val loadEquipment: LoadEquipment =
        if (weightKg == null) LoadEquipment.NONE else LoadEquipment.OTHER,
    val loadScope: LoadScope = LoadScope.TOTAL,
    val rir: Int? = null,
    val restAfterSeconds: Int? = null,
    val repRecords: List<RepRecord> = emptyList(),
    val completedAtEpochMs: Long,
) {
    /**
     * External load volume — load × reps, with no weight counted as 0.
     */
    val externalLoadVolumeKg: Double
        get() = (weightKg ?: 0.0) * completedReps
}
