/*
 * Stores one taken or skipped outcome for a medicine dose on a given day, with the medicine's
 * name, strength and dose beside its id. The init block checks the fields at construction, so a
 * failing check stops the event from being created.
 */
package com.torvalia.app.model

import java.util.UUID

/** A dated record of a taken or explicitly skipped scheduled dose. */
data class MedicineDoseEvent(
    val id: String = UUID.randomUUID().toString(),
    val medicineId: String,
    val scheduledDateEpochDay: Long,
    val scheduledTime: String?,
    val status: MedicineDoseStatus,
    val recordedAtEpochMs: Long = System.currentTimeMillis(),
    val medicineName: String,
    val medicineStrength: String,
    val medicineDose: String,
) {
    init {
        id.requireHealthLabel(maxLength = 120)
        medicineId.requireHealthLabel(maxLength = 120)
        scheduledDateEpochDay.requireHealthDate()
        // A null time is accepted; a non-null one must pass isCanonicalMedicineTime, or require
        // throws IllegalArgumentException.
        require(scheduledTime == null || scheduledTime.isCanonicalMedicineTime())
        // Zero or negative timestamps are rejected; the default uses the current clock time.
        require(recordedAtEpochMs > 0)
        medicineName.requireHealthLabel(maxLength = 120)
        medicineStrength.requireHealthLabel(maxLength = 120)
        medicineDose.requireHealthLabel(maxLength = 200)
    }
}
