/*
 * Describes one supplement dose with its amount, unit, clock time and schedule, and init rejects
 * invalid fields with IllegalArgumentException.
 */
package com.torvalia.app.model

import java.util.UUID
import kotlin.text.Regex

data class PlannedSupplement(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val amount: Double,
    val unit: String,
    val timeOfDay: String,
    val frequency: SupplementFrequency = SupplementFrequency.DAILY,
    val timing: SupplementTiming = SupplementTiming.ANYTIME,
    val notes: String = ""
) {
    init {
        require(id.isNotBlank())
        require(name.isNotBlank() && name.length <= 120)
        require(amount.isFinite() && amount > 0.0 && amount <= 100_000.0)
        require(unit.isNotBlank() && unit.length <= 30)
        // The time must be 24-hour HH:mm with two-digit hours, so "07:30" passes while "7:30" and
        // "24:00" fail.
        require(timeOfDay.matches(Regex("""^(?:[01]\d|2[0-3]):[0-5]\d$""")))
        require(notes.length <= 1000)
    }
}
