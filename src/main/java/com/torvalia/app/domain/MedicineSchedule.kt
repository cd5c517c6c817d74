/*
 * Computes and records medicine doses on a PersonalHealthLog without changing the log passed in.
 * Times are first normalized to canonical 24-hour strings. today builds the current local day's
 * due list by joining each active daily medicine's times with that day's dose events, and dueNow
 * and nextDue filter that list. recordDose either changes the status of an existing event or
 * appends a new one after checking the date, the medicine and its frequency. The clock and zone
 * are parameters, so callers can pin both.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.MedicineDoseEvent
import com.torvalia.app.model.MedicineDoseStatus
import com.torvalia.app.model.MedicineFrequency
import com.torvalia.app.model.MedicineRecord
import com.torvalia.app.model.PersonalHealthLog
import com.torvalia.app.model.isCanonicalMedicineTime
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

object MedicineSchedule {
    fun normalizeTime(value: String): String? {
        // Extended Arabic-Indic and Arabic-Indic digits become ASCII digits.
        val normalized = value.trim().map { character ->
            when (character) {
                in '\u06F0'..'\u06F9' -> '0' + (character - '\u06F0')
                in '\u0660'..'\u0669' -> '0' + (character - '\u0660')
                else -> character
            }
        }.joinToString("")
        // Returns null when isCanonicalMedicineTime rejects the converted text, so callers only
        // ever get a canonical string or null.
        return normalized.takeIf(::isCanonicalMedicineTime)
    }

    /**
     * Throws IllegalArgumentException for more than 24 entries, for any entry that fails
     * normalization, or for duplicates found after conversion; for example "08:00" and "۰۸:۰۰"
     * both become "08:00" and are rejected as repeated.
     */
    fun normalizedTimes(values: List<String>): List<String> {
        require(values.size <= 24) { "Too many medicine times" }
        val normalized = values.map {
            requireNotNull(normalizeTime(it)) { "Use a 24-hour HH:mm time" }
        }
        require(normalized.distinct().size == normalized.size) { "Repeated medicine time" }
        return normalized.sorted()
    }

    /**
     * Returns the names of the failing fields, so an empty list means the record passed.
     */
    fun validate(record: MedicineRecord): List<String> = buildList {
        if (record.name.isBlank() || record.name.length > 120) add("name")
        if (record.strength.isBlank() || record.strength.length > 120) add("strength")
        if (record.dose.isBlank() || record.dose.length > 200) add("dose")
        if (record.route.length > 120) add("route")
        if (record.instructions.length > 2000) add("instructions")
        if (record.prescriber.length > 120) add("prescriber")
        // runCatching turns any exception from normalizedTimes into a plain flag instead of
        // letting validate throw.
        val validTimes = runCatching { normalizedTimes(record.timesOfDay) }.isSuccess
        // DAILY needs at least one time and AS_NEEDED must have none.
        if (!validTimes ||
            (record.frequency == MedicineFrequency.DAILY && record.timesOfDay.isEmpty()) ||
            (record.frequency == MedicineFrequency.AS_NEEDED && record.timesOfDay.isNotEmpty())
        ) {
            add("timesOfDay")
        }
    }

    fun today(
        log: PersonalHealthLog,
        nowEpochMs: Long = System.currentTimeMillis(),
        zoneId: ZoneId = ZoneId.systemDefault(),
    ): List<MedicineDueEntry> {
        require(nowEpochMs > 0L)
        val day = Instant.ofEpochMilli(nowEpochMs).atZone(zoneId).toLocalDate().toEpochDay()
        // Events are keyed by medicine id and time, so untimed as-needed events and events
        // recorded after now are left out; when two events share a key, associateBy keeps the
        // later one in list order.
        val eventsByMedicineTime = log.doseEvents
            .filter { it.scheduledDateEpochDay == day && it.scheduledTime != null && it.recordedAtEpochMs <= nowEpochMs }
            .associateBy { it.medicineId to it.scheduledTime }
        // normalizedTimes throws on a stored medicine with bad times, which fails the whole call.
        // Ties at the same time are ordered by name and then id, which keeps the order stable.
        return log.medicines.asSequence().filter { it.active && it.createdAtEpochMs <= nowEpochMs && it.frequency == MedicineFrequency.DAILY }
            .flatMap { medicine ->
                normalizedTimes(medicine.timesOfDay).asSequence().map { time ->
                    MedicineDueEntry(medicine, day, time, eventsByMedicineTime[medicine.id to time])
                }
            }
            .sortedWith(compareBy<MedicineDueEntry> { it.scheduledTime }.thenBy { it.medicine.name }.thenBy { it.medicine.id })
            .toList()
    }

    fun dueNow(
        log: PersonalHealthLog,
        nowEpochMs: Long = System.currentTimeMillis(),
        zoneId: ZoneId = ZoneId.systemDefault(),
    ): List<MedicineDueEntry> {
        val currentTime = Instant.ofEpochMilli(nowEpochMs).atZone(zoneId).toLocalTime()
        return today(log, nowEpochMs, zoneId).filter {
            // Keeps unrecorded entries at or before the current local time; at 09:30, an 08:00
            // entry is kept and a 12:00 entry is not.
            it.event == null && !LocalTime.parse(it.scheduledTime).isAfter(currentTime)
        }
    }

    fun nextDue(
        log: PersonalHealthLog,
        nowEpochMs: Long = System.currentTimeMillis(),
        zoneId: ZoneId = ZoneId.systemDefault(),
    ): MedicineDueEntry? = today(log, nowEpochMs, zoneId).firstOrNull { it.event == null }

    fun recordDose(
        log: PersonalHealthLog,
        medicineId: String,
        dateEpochDay: Long,
        scheduledTime: String?,
        status: MedicineDoseStatus,
        nowEpochMs: Long = System.currentTimeMillis(),
        eventId: String? = null,
        zoneId: ZoneId = ZoneId.systemDefault(),
    ): PersonalHealthLog {
        require(nowEpochMs > 0L)
        require(dateEpochDay >= 0L)
        val scheduledDate = LocalDate.ofEpochDay(dateEpochDay)
        val today = Instant.ofEpochMilli(nowEpochMs).atZone(zoneId).toLocalDate()
        // A null time stays null, but a non-null time that fails normalization throws instead of
        // silently becoming null.
        val normalizedScheduledTime = scheduledTime?.let(::normalizeTime) ?: scheduledTime?.also {
            throw IllegalArgumentException("Invalid medicine time")
        }
        // Without an eventId, a repeat for the same medicine, date and time matches the earlier
        // event and updates it, so no duplicate is added. An untimed dose always creates a new
        // event.
        val existing = when {
            eventId != null -> requireNotNull(log.doseEvents.find { it.id == eventId }) { "Dose event not found" }
            normalizedScheduledTime != null -> log.doseEvents.find {
                it.medicineId == medicineId &&
                    it.scheduledDateEpochDay == dateEpochDay &&
                    it.scheduledTime == normalizedScheduledTime
            }
            else -> null
        }
        if (existing != null) {
            require(
                existing.medicineId == medicineId &&
                    existing.scheduledDateEpochDay == dateEpochDay &&
                    existing.scheduledTime == normalizedScheduledTime,
            ) { "A correction must target the original dose" }
            require(existing.recordedAtEpochMs <= nowEpochMs) { "Cannot correct a future dose event" }
            // A correction only replaces the status, and the event keeps its original
            // recordedAtEpochMs and medicine details.
            return log.copy(
                doseEvents = log.doseEvents.map {
                    if (it.id == existing.id) it.copy(status = status) else it
                },
            )
        }
        // The future-day check applies only to new events, because corrections have already
        // returned above.
        require(!scheduledDate.isAfter(today)) { "A dose cannot be recorded for a future day" }
        val medicine = requireNotNull(log.medicines.find { it.id == medicineId }) { "Medicine not found" }
        require(medicine.active && medicine.createdAtEpochMs <= nowEpochMs) { "Medicine is not active" }
        when (medicine.frequency) {
            MedicineFrequency.DAILY ->
                require(normalizedScheduledTime != null && normalizedScheduledTime in medicine.timesOfDay) {
                    "Time is not in the medicine schedule"
                }
            MedicineFrequency.AS_NEEDED ->
                require(normalizedScheduledTime == null) { "As-needed medicine has no scheduled time" }
        }
        // Name, strength and dose are copied from the medicine at recording time, so later edits
        // to the medicine do not change this event.
        val event = MedicineDoseEvent(
            medicineId = medicine.id,
            scheduledDateEpochDay = dateEpochDay,
            scheduledTime = normalizedScheduledTime,
            status = status,
            recordedAtEpochMs = nowEpochMs,
            medicineName = medicine.name,
            medicineStrength = medicine.strength,
            medicineDose = medicine.dose,
        )
        return log.copy(doseEvents = log.doseEvents + event)
    }
}
