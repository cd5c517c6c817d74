package com.torvalia.app.data

/**
 * Holds one instant's local date, weekday, time zone ID and UTC offset.
 */
data class AiCurrentDateContext(
    val dateIso: String,
    val dayId: String,
    val timeZoneId: String,
    val utcOffsetMinutes: Int,
)
