/*
 * Computes a date snapshot for a given instant and time zone, then renders it either as a JSON
 * object or as a one-line key=value prompt string. The defaults use the current clock and the
 * device zone, and the two renderers only read the resulting fields.
 */
@file:JvmName("AiCurrentDateContextKt")

package com.torvalia.app.data

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

fun currentAiDateContext(
    nowEpochMs: Long = System.currentTimeMillis(),
    timeZone: TimeZone = TimeZone.getDefault(),
): AiCurrentDateContext {
    val calendar = Calendar.getInstance(timeZone).apply {
        timeInMillis = nowEpochMs
    }
    // Locale.US keeps the digits ASCII whatever the device locale is.
    val dateIso = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
        this.timeZone = timeZone
    }.format(calendar.time)
    // The standard offset plus the daylight-saving offset is in milliseconds, so 3,600,000 plus
    // 3,600,000 divided by 60,000 gives 120.
    val offsetMinutes = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 60_000
    val dayId = when (calendar.get(Calendar.DAY_OF_WEEK)) {
        Calendar.MONDAY -> "monday"
        Calendar.TUESDAY -> "tuesday"
        Calendar.WEDNESDAY -> "wednesday"
        Calendar.THURSDAY -> "thursday"
        Calendar.FRIDAY -> "friday"
        Calendar.SATURDAY -> "saturday"
        else -> "sunday"
    }
    return AiCurrentDateContext(
        dateIso = dateIso,
        dayId = dayId,
        timeZoneId = timeZone.id,
        utcOffsetMinutes = offsetMinutes,
    )
}

fun AiCurrentDateContext.toJson(): JSONObject = JSONObject()
    .put("dateIso", dateIso)
    .put("dayId", dayId)
    .put("timeZoneId", timeZoneId)
    .put("utcOffsetMinutes", utcOffsetMinutes)

/**
 * Leaves out timeZoneId, which toJson includes.
 */
fun AiCurrentDateContext.toCompactPrompt(): String =
    buildString {
        append("TODAY_LOCAL_DATE=")
        append(dateIso)
        append("; WEEKDAY=")
        append(dayId)
        append("; UTC_OFFSET_MINUTES=")
        append(utcOffsetMinutes)
    }
