/*
 * Shared checks for health fields. Each extension form calls its plain function, and the JvmName
 * gives it its own JVM name so the two do not clash.
 */
package com.torvalia.app.model

import java.time.LocalDate

/**
 * Accepts only zero-padded 24-hour HH:mm, such as 09:05 or 23:59; 9:05 and 24:00 fail.
 */
fun isCanonicalMedicineTime(value: String): Boolean =
    value.matches(Regex("^(?:[01][0-9]|2[0-3]):[0-5][0-9]$"))

@JvmName("isCanonicalMedicineTimeOf")
fun String.isCanonicalMedicineTime(): Boolean = isCanonicalMedicineTime(this)

@JvmName("requireHealthLabelOf")
internal fun String.requireHealthLabel(maxLength: Int) = requireHealthLabel(this, maxLength)

@JvmName("requireHealthDateOf")
internal fun Long.requireHealthDate() = requireHealthDate(this)

internal fun requireHealthLabel(value: String, maxLength: Int) {
    require(value.isNotBlank() && value.length <= maxLength)
}

internal fun requireHealthDate(value: Long) {
    require(value >= 0)
    // Called only to throw: an epoch day beyond LocalDate's range throws DateTimeException.
    LocalDate.ofEpochDay(value)
}
