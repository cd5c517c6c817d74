/*
 * Holds one day's health check-in, and construction runs the date and label checks, caps the note
 * at 2,000 characters and rejects unknown mood ids.
 */
package com.torvalia.app.model

data class DailyHealthCheckIn(
    val dateEpochDay: Long,
    val sleepQuality: String,
    val energy: String,
    val soreness: String,
    val note: String = "",
    val mood: String = DailyMood.NEUTRAL.stableId
) {
    init {
        requireHealthDate(dateEpochDay)
        requireHealthLabel(sleepQuality, 40)
        requireHealthLabel(energy, 40)
        requireHealthLabel(soreness, 40)
        require(note.length <= 2_000)
        // The mood must match a DailyMood stable id exactly.
        require(DailyMood.fromStableId(mood) != null) { "Unknown daily mood" }
    }
}
