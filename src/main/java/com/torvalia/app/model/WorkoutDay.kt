/*
 * Weekday enum carrying a persistent id plus Persian full and short labels; fromId maps a stored
 * id back to its entry.
 */
package com.torvalia.app.model

enum class WorkoutDay(
    val stableId: String,
    val title: String,
    val shortTitle: String,
) {
    MONDAY("monday", "دوشنبه", "دوش"),
    TUESDAY("tuesday", "سه‌شنبه", "سه"),
    WEDNESDAY("wednesday", "چهارشنبه", "چه"),
    THURSDAY("thursday", "پنج‌شنبه", "پن"),
    FRIDAY("friday", "جمعه", "جم"),
    SATURDAY("saturday", "شنبه", "شن"),
    SUNDAY("sunday", "یکشنبه", "یک");

    companion object {
        /**
         * Returns null for an unknown id, and the match is exact and case-sensitive.
         */
        fun fromId(id: String): WorkoutDay? = entries.firstOrNull { it.stableId == id }
    }
}
