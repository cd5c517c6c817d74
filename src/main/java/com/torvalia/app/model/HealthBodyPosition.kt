/*
 * Pairs each body position with a stable id and a display label.
 */
package com.torvalia.app.model

import java.util.Locale

enum class HealthBodyPosition(
    val stableId: String,
    val label: String,
) {
    SITTING("sitting", "نشسته"),
    STANDING("standing", "ایستاده"),
    LYING("lying", "خوابیده"),
    UNKNOWN("unknown", "نامشخص"),
    ;

    companion object {
        fun fromStableId(value: String?): HealthBodyPosition? {
            // Input is trimmed and lowercased with Locale.ROOT, so " Sitting " gives SITTING; null
            // or unmatched ids give null, not UNKNOWN.
            val key = value?.trim()?.lowercase(Locale.ROOT)
            return entries.firstOrNull { candidate -> candidate.stableId == key }
        }
    }
}
