/*
 * Lists the kinds of health event, each tied to a lowercase stable id that fromStableId resolves
 * back to a constant.
 */
package com.torvalia.app.model

/** The kind of a health event, with a stable id. */
enum class HealthEventType(val stableId: String) {
    SLEEP("sleep"),
    CARDIO("cardio"),
    STRENGTH("strength"),
    MEDICATION("medication"),
    VITAL_MEASUREMENT("vital_measurement"),
    SYMPTOM("symptom"),
    MOOD("mood"),
    NUTRITION("nutrition"),
    HYDRATION("hydration");

    companion object {
        fun fromStableId(value: String?): HealthEventType? {
            // Matching is exact after trim and lowercase, so "Vital_Measurement" finds
            // VITAL_MEASUREMENT but "vital measurement" returns null.
            val needle = value?.trim()?.lowercase()
            return entries.firstOrNull { it.stableId == needle }
        }
    }
}
