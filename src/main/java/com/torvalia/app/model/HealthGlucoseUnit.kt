/*
 * Lists glucose units, each with a lowercase stable id for lookup and a display label.
 */
package com.torvalia.app.model

/** Unit for a glucose reading. */
enum class HealthGlucoseUnit(val stableId: String, val label: String) {
    MG_DL("mg_dl", "mg/dL"),
    MMOL_L("mmol_l", "mmol/L");

    companion object {
        fun fromStableId(value: String?): HealthGlucoseUnit? {
            // "MG_DL" resolves to MG_DL, but the label "mg/dL" becomes "mg/dl" and matches
            // nothing, so it yields null.
            val needle = value?.trim()?.lowercase()
            return entries.firstOrNull { it.stableId == needle }
        }
    }
}
