/*
 * Describes one medicine with its dose details and daily times, checked in the init block at
 * construction. Optional text fields default to empty and only have their length capped, while
 * frequency decides whether timesOfDay must be filled or empty.
 */
package com.torvalia.app.model

import java.util.UUID

data class MedicineRecord(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val strength: String,
    val dose: String,
    val route: String = "",
    val frequency: MedicineFrequency = MedicineFrequency.DAILY,
    val timesOfDay: List<String> = emptyList(),
    val instructions: String = "",
    val prescriber: String = "",
    val active: Boolean = true,
    val createdAtEpochMs: Long = System.currentTimeMillis(),
) {
    init {
        id.requireHealthLabel(maxLength = 120)
        name.requireHealthLabel(maxLength = 120)
        strength.requireHealthLabel(maxLength = 120)
        dose.requireHealthLabel(maxLength = 200)
        require(route.length <= 120)
        require(instructions.length <= 2_000)
        require(prescriber.length <= 120)
        require(createdAtEpochMs > 0)
        require(timesOfDay.size <= 24)
        require(timesOfDay.all { it.isCanonicalMedicineTime() }) {
            "Use a 24-hour HH:mm time"
        }
        // A repeat such as two "08:00" entries leaves distinct() shorter, 1 against 2, and fails.
        require(timesOfDay.distinct().size == timesOfDay.size) {
            "Repeated medicine time"
        }
        // The default DAILY frequency with the default empty timesOfDay fails here, so callers
        // must pass at least one time or choose AS_NEEDED.
        when (frequency) {
            MedicineFrequency.DAILY -> require(timesOfDay.isNotEmpty()) {
                "Daily medicine needs a time"
            }
            MedicineFrequency.AS_NEEDED -> require(timesOfDay.isEmpty()) {
                "As-needed medicine has no schedule"
            }
        }
    }
}
