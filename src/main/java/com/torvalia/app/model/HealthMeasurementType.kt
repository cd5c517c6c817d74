/*
 * Lists the measurement kinds. Each pairs a stable id used for storage and lookup with a display
 * label.
 */
package com.torvalia.app.model

enum class HealthMeasurementType(
    val stableId: String,
    val label: String,
) {
    /**
     * The label is display text only. Lookup compares against stableId, never against the label.
     */
    BLOOD_PRESSURE("blood_pressure", "فشار خون"),
    BLOOD_GLUCOSE("blood_glucose", "قند خون"),
    WEIGHT("weight", "وزن"),
    OTHER("other", "سایر");

    companion object {
        /**
         * Input is trimmed and lowercased before comparing, and null or unmatched input yields
         * null. OTHER is not used as a fallback.
         */
        fun fromStableId(value: String?): HealthMeasurementType? {
            val normalized = value?.trim()?.lowercase()
            return HealthMeasurementType.entries.firstOrNull { it.stableId == normalized }
        }
    }
}
