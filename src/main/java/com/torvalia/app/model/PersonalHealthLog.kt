/*
 * Holds medicines, dose events and daily check-ins, and its constructor throws
 * IllegalArgumentException when an id, a check-in day or a scheduled dose slot repeats.
 */
package com.torvalia.app.model

data class PersonalHealthLog(
    val medicines: List<MedicineRecord> = emptyList(),
    val doseEvents: List<MedicineDoseEvent> = emptyList(),
    val checkIns: List<DailyHealthCheckIn> = emptyList(),
) {
    init {
        require(medicines.map { it.id }.distinct().size == medicines.size) { "Duplicate medicine id" }
        require(doseEvents.map { it.id }.distinct().size == doseEvents.size) { "Duplicate dose event id" }
        require(checkIns.map { it.dateEpochDay }.distinct().size == checkIns.size) { "Duplicate check-in date" }
        // Doses with a null scheduled time are left out, so any number of them may share a
        // medicine and day; two doses with the same medicine, day and time throw.
        val scheduledDoseKeys = doseEvents
            .filter { it.scheduledTime != null }
            .map { Triple(it.medicineId, it.scheduledDateEpochDay, it.scheduledTime) }
        require(scheduledDoseKeys.distinct().size == scheduledDoseKeys.size) { "Duplicate scheduled dose" }
    }
}
