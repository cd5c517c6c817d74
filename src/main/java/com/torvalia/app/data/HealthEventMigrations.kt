/*
 * Converts the app's separate health records (medicine doses, daily check-ins, cardio, weight,
 * body measurements, nutrition, food and water logs, vital measurements) into one
 * HealthEventEnvelope shape. Each public entry point walks the record collections of one source,
 * hands every record to a private toEvent extension for its type, and returns the results sorted
 * by occurrence start. Event ids are a fixed prefix plus the source record's own key, so the same
 * input always yields the same ids. The object keeps no state; compact, nutritionFields and
 * measurementFields are shared formatting helpers, and every event is tagged IMPORTED.
 */
package com.torvalia.app.data

import com.torvalia.app.model.BodyMeasurementEntry
import com.torvalia.app.model.BodyWeightEntry
import com.torvalia.app.model.CardioEntry
import com.torvalia.app.model.DailyHealthCheckIn
import com.torvalia.app.model.FoodLogEntry
import com.torvalia.app.model.FoodWaterLog
import com.torvalia.app.model.HealthEventEnvelope
import com.torvalia.app.model.HealthEventField
import com.torvalia.app.model.HealthEventReviewState
import com.torvalia.app.model.HealthEventSource
import com.torvalia.app.model.HealthEventTimePrecision
import com.torvalia.app.model.HealthEventType
import com.torvalia.app.model.HealthMeasurement
import com.torvalia.app.model.HealthMeasurementReviewStatus
import com.torvalia.app.model.MedicineDoseEvent
import com.torvalia.app.model.NutritionEntry
import com.torvalia.app.model.NutritionTargets
import com.torvalia.app.model.PersonalHealthLog
import com.torvalia.app.model.WellnessJournal
import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.util.Locale

object HealthEventMigrations {
    /**
     * recordedAtEpochMs is captured once per call, so every event from one migration shares the
     * same recorded time; zoneId turns day-only dates into instants.
     */
    fun fromPersonalHealth(
        ownerId: String,
        log: PersonalHealthLog,
        zoneId: ZoneId = ZoneId.systemDefault(),
        recordedAtEpochMs: Long = System.currentTimeMillis()
    ): List<HealthEventEnvelope> {
        val events = mutableListOf<HealthEventEnvelope>()

        log.doseEvents.forEach { dose ->
            events += dose.toEvent(ownerId, zoneId, recordedAtEpochMs)
        }

        log.checkIns.forEach { checkIn ->
            events += checkIn.toEvent(ownerId, zoneId, recordedAtEpochMs)
        }

        // sortedBy is stable, so when a dose and a check-in share a start instant, the dose stays
        // first because doses are added first.
        return events.sortedBy(HealthEventEnvelope::occurrenceStartEpochMs)
    }

    fun fromWellnessJournal(
        ownerId: String,
        journal: WellnessJournal,
        zoneId: ZoneId = ZoneId.systemDefault(),
        recordedAtEpochMs: Long = System.currentTimeMillis()
    ): List<HealthEventEnvelope> {
        val events = mutableListOf<HealthEventEnvelope>()

        journal.cardioEntries.forEach { entry ->
            events += entry.toEvent(ownerId, recordedAtEpochMs)
        }

        journal.bodyWeightEntries.forEach { entry ->
            events += entry.toEvent(ownerId, recordedAtEpochMs)
        }

        journal.measurementEntries.forEach { entry ->
            events += entry.toEvent(ownerId, recordedAtEpochMs)
        }

        journal.nutritionEntries.forEach { entry ->
            events += entry.toEvent(ownerId, recordedAtEpochMs)
        }

        // Targets are optional and yield at most one event, placed among the others by their
        // update time.
        journal.nutritionTargets?.let { targets ->
            events += targets.toEvent(ownerId, recordedAtEpochMs)
        }

        return events.sortedBy(HealthEventEnvelope::occurrenceStartEpochMs)
    }

    /**
     * Builds a single envelope rather than a list, with the time zone passed as a string id;
     * unlike the other converters, the review state follows the measurement's own DRAFT or
     * CONFIRMED status.
     */
    fun fromHealthMeasurement(
        ownerId: String,
        measurement: HealthMeasurement,
        timeZoneId: String = ZoneId.systemDefault().id,
        recordedAtEpochMs: Long = System.currentTimeMillis()
    ): HealthEventEnvelope = HealthEventEnvelope(
        id = "vital-${measurement.id}",
        ownerId = ownerId,
        eventType = HealthEventType.VITAL_MEASUREMENT,
        occurrenceStartEpochMs = measurement.measuredAtEpochMs,
        timePrecision = HealthEventTimePrecision.INSTANT,
        recordedAtEpochMs = recordedAtEpochMs,
        timeZoneId = timeZoneId,
        values = measurementFields(measurement),
        source = HealthEventSource.IMPORTED,
        reviewState = measurement.reviewStatus.toEventReviewState(),
        sourceText = measurement.note.takeIf(String::isNotBlank)
    )

    fun fromFoodWaterLog(
        ownerId: String,
        log: FoodWaterLog,
        timeZoneId: String = ZoneId.systemDefault().id,
        recordedAtEpochMs: Long = System.currentTimeMillis()
    ): List<HealthEventEnvelope> {
        val events = mutableListOf<HealthEventEnvelope>()
        // Food entries are added before water entries, so at equal timestamps food stays ahead
        // after the stable sort.
        log.foodEntries.forEach { entry ->
            events += entry.toEvent(ownerId, timeZoneId, recordedAtEpochMs)
        }
        log.waterEntries.forEach { entry ->
            events += HealthEventEnvelope(
                id = "food-water-water-${entry.id}",
                ownerId = ownerId,
                eventType = HealthEventType.HYDRATION,
                occurrenceStartEpochMs = entry.loggedAtEpochMs,
                timePrecision = HealthEventTimePrecision.INSTANT,
                recordedAtEpochMs = recordedAtEpochMs,
                timeZoneId = timeZoneId,
                values = listOf(HealthEventField("amount", entry.milliliters.toString(), "ml")),
                source = HealthEventSource.IMPORTED,
                reviewState = HealthEventReviewState.CONFIRMED
            )
        }
        return events.sortedBy(HealthEventEnvelope::occurrenceStartEpochMs)
    }

    private fun MedicineDoseEvent.toEvent(
        ownerId: String,
        zoneId: ZoneId,
        recordedAtEpochMs: Long
    ): HealthEventEnvelope {
        // scheduledDateEpochDay counts days since the epoch, with no time of day.
        val date = LocalDate.ofEpochDay(scheduledDateEpochDay)
        // A time such as "08:30" is parsed as ISO local time and placed on that date in zoneId; a
        // string LocalTime.parse rejects throws and ends the whole migration. Without a time the
        // event starts at local midnight, and atStartOfDay moves to the first valid instant if
        // midnight falls in a daylight-saving gap.
        val instant = scheduledTime?.let { rawTime ->
            date.atTime(LocalTime.parse(rawTime)).atZone(zoneId).toInstant().toEpochMilli()
        } ?: date.atStartOfDay(zoneId).toInstant().toEpochMilli()
        return HealthEventEnvelope(
            id = "medication-$id",
            ownerId = ownerId,
            eventType = HealthEventType.MEDICATION,
            occurrenceStartEpochMs = instant,
            timePrecision = if (scheduledTime == null) {
                HealthEventTimePrecision.DAY
            } else {
                HealthEventTimePrecision.MINUTE
            },
            recordedAtEpochMs = recordedAtEpochMs,
            timeZoneId = zoneId.id,
            values = listOfNotNull(
                HealthEventField("medicine_id", medicineId),
                HealthEventField("medicine_name", medicineName),
                HealthEventField("medicine_strength", medicineStrength),
                HealthEventField("medicine_dose", medicineDose),
                HealthEventField("dose_status", status.name.lowercase(Locale.ROOT)),
                scheduledTime?.let { HealthEventField("scheduled_time", it) }
            ),
            source = HealthEventSource.IMPORTED,
            reviewState = HealthEventReviewState.CONFIRMED
        )
    }

    /**
     * The id comes only from the day, so two check-ins on the same day produce envelopes with the
     * same id.
     */
    private fun DailyHealthCheckIn.toEvent(
        ownerId: String,
        zoneId: ZoneId,
        recordedAtEpochMs: Long
    ): HealthEventEnvelope = HealthEventEnvelope(
        id = "mood-checkin-$dateEpochDay",
        ownerId = ownerId,
        eventType = HealthEventType.MOOD,
        occurrenceStartEpochMs = LocalDate.ofEpochDay(dateEpochDay)
            .atStartOfDay(zoneId)
            .toInstant()
            .toEpochMilli(),
        timePrecision = HealthEventTimePrecision.DAY,
        recordedAtEpochMs = recordedAtEpochMs,
        timeZoneId = zoneId.id,
        values = listOfNotNull(
            HealthEventField("mood", mood),
            HealthEventField("sleep_quality", sleepQuality),
            HealthEventField("energy", energy),
            HealthEventField("soreness", soreness),
            note.takeIf(String::isNotBlank)?.let { HealthEventField("note", it) }
        ),
        source = HealthEventSource.IMPORTED,
        reviewState = HealthEventReviewState.CONFIRMED
    )

    /**
     * Cardio is the only interval event; its end is derived from the duration, and no time zone id
     * is passed, so the envelope's default applies.
     */
    private fun CardioEntry.toEvent(
        ownerId: String,
        recordedAtEpochMs: Long
    ): HealthEventEnvelope = HealthEventEnvelope(
        id = "cardio-$id",
        ownerId = ownerId,
        eventType = HealthEventType.CARDIO,
        occurrenceStartEpochMs = loggedAtEpochMs,
        occurrenceEndEpochMs = loggedAtEpochMs + durationMinutes * MILLIS_PER_MINUTE,
        timePrecision = HealthEventTimePrecision.INTERVAL,
        recordedAtEpochMs = recordedAtEpochMs,
        values = listOfNotNull(
            HealthEventField("activity", activity.name.lowercase(Locale.ROOT)),
            HealthEventField("duration", durationMinutes.toString(), "min"),
            distanceKm?.let { HealthEventField("distance", compact(it), "km") },
            speedKmh?.let { HealthEventField("speed", compact(it), "km/h") },
            inclinePercent?.let { HealthEventField("incline", compact(it), "%") },
            resistanceLevel?.let { HealthEventField("resistance", it.toString()) },
            caloriesKcal?.let { HealthEventField("calories", it.toString(), "kcal") },
            note?.takeIf(String::isNotBlank)?.let { HealthEventField("note", it) }
        ),
        source = HealthEventSource.IMPORTED,
        reviewState = HealthEventReviewState.CONFIRMED,
        sourceText = note?.takeIf(String::isNotBlank)
    )

    /**
     * Weight shares VITAL_MEASUREMENT with imported vitals; it is told apart only by
     * measurement_type "weight" and the "body-weight-" id prefix.
     */
    private fun BodyWeightEntry.toEvent(
        ownerId: String,
        recordedAtEpochMs: Long
    ): HealthEventEnvelope = HealthEventEnvelope(
        id = "body-weight-$id",
        ownerId = ownerId,
        eventType = HealthEventType.VITAL_MEASUREMENT,
        occurrenceStartEpochMs = measuredAtEpochMs,
        timePrecision = HealthEventTimePrecision.INSTANT,
        recordedAtEpochMs = recordedAtEpochMs,
        values = listOfNotNull(
            HealthEventField("measurement_type", "weight"),
            HealthEventField("value", compact(weightKg), "kg"),
            note?.takeIf(String::isNotBlank)?.let { HealthEventField("note", it) }
        ),
        source = HealthEventSource.IMPORTED,
        reviewState = HealthEventReviewState.CONFIRMED,
        sourceText = note?.takeIf(String::isNotBlank)
    )

    private fun BodyMeasurementEntry.toEvent(
        ownerId: String,
        recordedAtEpochMs: Long
    ): HealthEventEnvelope {
        // Each measured value becomes its own field, keyed by the lowercased type name; a WAIST
        // value of 80.50 becomes "body.waist" = "80.5" cm. An empty values list leaves only the
        // optional note.
        val valueFields = values.map { value ->
            HealthEventField(
                "body.${value.type.name.lowercase(Locale.ROOT)}",
                compact(value.centimeters),
                "cm"
            )
        }
        return HealthEventEnvelope(
            id = "body-measurement-$id",
            ownerId = ownerId,
            eventType = HealthEventType.VITAL_MEASUREMENT,
            occurrenceStartEpochMs = measuredAtEpochMs,
            timePrecision = HealthEventTimePrecision.INSTANT,
            recordedAtEpochMs = recordedAtEpochMs,
            values = valueFields + listOfNotNull(
                note?.takeIf(String::isNotBlank)?.let { HealthEventField("note", it) }
            ),
            source = HealthEventSource.IMPORTED,
            reviewState = HealthEventReviewState.CONFIRMED,
            sourceText = note?.takeIf(String::isNotBlank)
        )
    }

    /**
     * Any null macro is omitted by nutritionFields, and the note goes both into the values and
     * into sourceText.
     */
    private fun NutritionEntry.toEvent(
        ownerId: String,
        recordedAtEpochMs: Long
    ): HealthEventEnvelope = HealthEventEnvelope(
        id = "nutrition-$id",
        ownerId = ownerId,
        eventType = HealthEventType.NUTRITION,
        occurrenceStartEpochMs = loggedAtEpochMs,
        timePrecision = HealthEventTimePrecision.INSTANT,
        recordedAtEpochMs = recordedAtEpochMs,
        values = nutritionFields(caloriesKcal, proteinGrams, carbohydratesGrams, fatGrams, note),
        source = HealthEventSource.IMPORTED,
        reviewState = HealthEventReviewState.CONFIRMED,
        sourceText = note?.takeIf(String::isNotBlank)
    )

    /**
     * Unlike NutritionEntry, calories and all three macros are always written here, and only the
     * portion weight is optional; no note field exists.
     */
    private fun FoodLogEntry.toEvent(
        ownerId: String,
        timeZoneId: String,
        recordedAtEpochMs: Long
    ): HealthEventEnvelope = HealthEventEnvelope(
        id = "food-water-food-$id",
        ownerId = ownerId,
        eventType = HealthEventType.NUTRITION,
        occurrenceStartEpochMs = loggedAtEpochMs,
        timePrecision = HealthEventTimePrecision.INSTANT,
        recordedAtEpochMs = recordedAtEpochMs,
        timeZoneId = timeZoneId,
        values = listOfNotNull(
            HealthEventField("food_item", name),
            HealthEventField("serving", serving),
            HealthEventField("calories", caloriesKcal.toString(), "kcal"),
            HealthEventField("protein", compact(proteinGrams), "g"),
            HealthEventField("carbohydrates", compact(carbohydratesGrams), "g"),
            HealthEventField("fat", compact(fatGrams), "g"),
            portionGrams?.let { HealthEventField("portion_grams", compact(it), "g") },
            HealthEventField("portion_confidence", portionConfidence.stableId)
        ),
        source = HealthEventSource.IMPORTED,
        reviewState = HealthEventReviewState.CONFIRMED
    )

    /**
     * The id and the occurrence time both come from the update timestamp, so each saved version of
     * the targets maps to a separate event id.
     */
    private fun NutritionTargets.toEvent(
        ownerId: String,
        recordedAtEpochMs: Long
    ): HealthEventEnvelope = HealthEventEnvelope(
        id = "nutrition-targets-$updatedAtEpochMs",
        ownerId = ownerId,
        eventType = HealthEventType.NUTRITION,
        occurrenceStartEpochMs = updatedAtEpochMs,
        timePrecision = HealthEventTimePrecision.INSTANT,
        recordedAtEpochMs = recordedAtEpochMs,
        values = nutritionFields(
            calories = caloriesKcal,
            protein = proteinGrams,
            carbohydrates = carbohydratesGrams,
            fat = fatGrams,
            note = null
        ) + listOfNotNull(
            waterMilliliters?.let { HealthEventField("water_target", it.toString(), "ml") }
        ),
        source = HealthEventSource.IMPORTED,
        reviewState = HealthEventReviewState.CONFIRMED
    )

    /**
     * Fields follow a fixed order: the type first, then any non-null readings, each with its own
     * unit; glucose takes its unit label from the measurement, and custom values take the
     * free-form custom unit.
     */
    private fun measurementFields(measurement: HealthMeasurement): List<HealthEventField> =
        buildList {
            add(HealthEventField("measurement_type", measurement.type.stableId))
            measurement.systolicMmhg?.let { add(HealthEventField("systolic", it.toString(), "mmHg")) }
            measurement.diastolicMmhg?.let { add(HealthEventField("diastolic", it.toString(), "mmHg")) }
            measurement.pulseBpm?.let { add(HealthEventField("pulse", it.toString(), "bpm")) }
            measurement.glucoseValue?.let { value ->
                add(HealthEventField("glucose", compact(value), measurement.glucoseUnit.label))
            }
            measurement.weightKg?.let { add(HealthEventField("weight", compact(it), "kg")) }
            measurement.customValue?.let { value ->
                add(HealthEventField("custom_value", compact(value), measurement.customUnit))
            }
            measurement.customName.takeIf(String::isNotBlank)?.let { name ->
                add(HealthEventField("custom_name", name))
            }
            // A glucose context with stable id "unknown" is left out, so only known contexts are
            // stored.
            measurement.glucoseContext.takeIf { it.stableId != "unknown" }?.let {
                add(HealthEventField("glucose_context", it.stableId))
            }
        }

    /**
     * Each null argument drops its field, so passing all nulls gives an empty list.
     */
    private fun nutritionFields(
        calories: Int?,
        protein: Double?,
        carbohydrates: Double?,
        fat: Double?,
        note: String?
    ): List<HealthEventField> = listOfNotNull(
        calories?.let { HealthEventField("calories", it.toString(), "kcal") },
        protein?.let { HealthEventField("protein", compact(it), "g") },
        carbohydrates?.let { HealthEventField("carbohydrates", compact(it), "g") },
        fat?.let { HealthEventField("fat", compact(it), "g") },
        note?.takeIf(String::isNotBlank)?.let { HealthEventField("note", it) }
    )

    /**
     * The when is exhaustive over the enum, so adding a review status fails compilation until it
     * is mapped here.
     */
    private fun HealthMeasurementReviewStatus.toEventReviewState(): HealthEventReviewState =
        when (this) {
            HealthMeasurementReviewStatus.DRAFT -> HealthEventReviewState.DRAFT
            HealthMeasurementReviewStatus.CONFIRMED -> HealthEventReviewState.CONFIRMED
        }

    /**
     * Going through value.toString() keeps the short decimal form instead of the binary expansion
     * BigDecimal(Double) would give. Examples: 72.50 → "72.5", 100.0 → "100" (toPlainString undoes
     * the 1E+2 from stripping), 1.0E-7 → "0.0000001"; NaN or infinity throw NumberFormatException.
     */
    private fun compact(value: Double): String = BigDecimal(value.toString())
        .stripTrailingZeros()
        .toPlainString()

    private const val MILLIS_PER_MINUTE = 60_000L
}
