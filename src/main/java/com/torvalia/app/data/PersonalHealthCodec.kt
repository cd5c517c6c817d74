/*
 * Converts a PersonalHealthLog to and from JSON in a fixed layout tagged schemaVersion 1. encode
 * writes three arrays: medicines, dose events and check-ins. Enums are stored by name, and a null
 * scheduled time is stored as JSONObject.NULL. decode rejects any other version and rebuilds each
 * list through the objects helper. It uses the string and long helpers to type-check fields, so
 * wrong types fail with IllegalArgumentException instead of being coerced. Key names in the two
 * methods must stay in step, since decode reads the keys encode writes.
 */
package com.torvalia.app.data

import com.torvalia.app.model.DailyHealthCheckIn
import com.torvalia.app.model.MedicineDoseEvent
import com.torvalia.app.model.MedicineDoseStatus
import com.torvalia.app.model.MedicineFrequency
import com.torvalia.app.model.MedicineRecord
import com.torvalia.app.model.PersonalHealthLog
import org.json.JSONArray
import org.json.JSONObject

object PersonalHealthCodec {

    /**
     * Each dose event stores its own copy of the medicine's name, strength and dose. Decoding an
     * event therefore reads those values from the event itself, not from the matching medicine
     * record.
     */
    fun encode(log: PersonalHealthLog): JSONObject {
        return JSONObject()
            .put("schemaVersion", 1)
            .put("medicines", JSONArray().apply {
                log.medicines.forEach { medicine ->
                    put(
                        JSONObject()
                            .put("id", medicine.id)
                            .put("name", medicine.name)
                            .put("strength", medicine.strength)
                            .put("dose", medicine.dose)
                            .put("route", medicine.route)
                            .put("frequency", medicine.frequency.name)
                            .put("timesOfDay", JSONArray(medicine.timesOfDay))
                            .put("instructions", medicine.instructions)
                            .put("prescriber", medicine.prescriber)
                            .put("active", medicine.active)
                            .put("createdAtEpochMs", medicine.createdAtEpochMs),
                    )
                }
            })
            .put("doseEvents", JSONArray().apply {
                // A null scheduledTime is written as JSONObject.NULL so the key stays present.
                // decode reads it with get, which throws on a missing key.
                log.doseEvents.forEach { event ->
                    put(
                        JSONObject()
                            .put("id", event.id)
                            .put("medicineId", event.medicineId)
                            .put("scheduledDateEpochDay", event.scheduledDateEpochDay)
                            .put("scheduledTime", event.scheduledTime ?: JSONObject.NULL)
                            .put("status", event.status.name)
                            .put("recordedAtEpochMs", event.recordedAtEpochMs)
                            .put("medicineName", event.medicineName)
                            .put("medicineStrength", event.medicineStrength)
                            .put("medicineDose", event.medicineDose),
                    )
                }
            })
            .put("checkIns", JSONArray().apply {
                log.checkIns.forEach { checkIn ->
                    put(
                        JSONObject()
                            .put("dateEpochDay", checkIn.dateEpochDay)
                            .put("sleepQuality", checkIn.sleepQuality)
                            .put("energy", checkIn.energy)
                            .put("soreness", checkIn.soreness)
                            .put("mood", checkIn.mood)
                            .put("note", checkIn.note),
                    )
                }
            })
    }

    /**
     * Missing keys or arrays surface as JSONException from get or getJSONArray. Unknown enum names
     * throw from valueOf, and wrong value types throw IllegalArgumentException. mood is the only
     * optional field: a missing key yields "neutral", so logs without it still decode.
     */
    fun decode(root: JSONObject): PersonalHealthLog {
        // Both an Int and a Long value of 1 pass, because long() widens an Int, which is how small
        // numbers come back from parsed JSON.
        require(root.long("schemaVersion") == 1L) { "Unsupported personal health schema" }
        return PersonalHealthLog(
            medicines = root.objects("medicines") { item ->
                MedicineRecord(
                    id = item.string("id"),
                    name = item.string("name"),
                    strength = item.string("strength"),
                    dose = item.string("dose"),
                    route = item.string("route"),
                    frequency = MedicineFrequency.valueOf(item.string("frequency")),
                    timesOfDay = item.getJSONArray("timesOfDay").let { array ->
                        List(array.length()) { index ->
                            array.get(index) as? String
                                ?: throw IllegalArgumentException("Invalid medicine time")
                        }
                    },
                    instructions = item.string("instructions"),
                    prescriber = item.string("prescriber"),
                    active = item.get("active") as? Boolean
                        ?: throw IllegalArgumentException("Invalid active status"),
                    createdAtEpochMs = item.long("createdAtEpochMs"),
                )
            },
            doseEvents = root.objects("doseEvents") { item ->
                MedicineDoseEvent(
                    id = item.string("id"),
                    medicineId = item.string("medicineId"),
                    scheduledDateEpochDay = item.long("scheduledDateEpochDay"),
                    scheduledTime = if (item.get("scheduledTime") == JSONObject.NULL) null else item.string("scheduledTime"),
                    status = MedicineDoseStatus.valueOf(item.string("status")),
                    recordedAtEpochMs = item.long("recordedAtEpochMs"),
                    medicineName = item.string("medicineName"),
                    medicineStrength = item.string("medicineStrength"),
                    medicineDose = item.string("medicineDose"),
                )
            },
            checkIns = root.objects("checkIns") { item ->
                DailyHealthCheckIn(
                    dateEpochDay = item.long("dateEpochDay"),
                    sleepQuality = item.string("sleepQuality"),
                    energy = item.string("energy"),
                    soreness = item.string("soreness"),
                    note = item.string("note"),
                    mood = item.optString("mood", "neutral"),
                )
            },
        )
    }

    /**
     * This is a strict text read: a number or JSONObject.NULL fails instead of being turned into a
     * string.
     */
    private fun JSONObject.string(name: String): String =
        get(name) as? String ?: throw IllegalArgumentException("Invalid text field: $name")

    /**
     * Only Int or Long is accepted. A Double such as 1.0, or a numeric string, is rejected rather
     * than converted.
     */
    private fun JSONObject.long(name: String): Long =
        when (val value = get(name)) {
            is Int -> value.toLong()
            is Long -> value
            else -> throw IllegalArgumentException("Invalid integer field: $name")
        }

    /**
     * Throws if the key is missing or is not an array, or if any element is not an object. An
     * empty array gives an empty list.
     */
    private fun <T> JSONObject.objects(name: String, transform: (JSONObject) -> T): List<T> {
        val array = getJSONArray(name)
        return List(array.length()) { index -> transform(array.getJSONObject(index)) }
    }
}
