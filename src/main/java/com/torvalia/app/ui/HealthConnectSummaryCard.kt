/*
 * Builds a Compose card that summarises today's Health Connect data from a HealthConnectSnapshot,
 * with English text when the language is ENGLISH and Persian text otherwise. The main composable
 * derives everything it shows from its parameters: the newest daily activity entry, and the first
 * blood pressure, glucose and heart rate readings whose timestamps fall on today's local date.
 * These values pick one status message, fill an optional grid of metric cells and choose which
 * buttons appear. The card holds no state and reads nothing itself; the caller supplies fresh data
 * through the onRefresh and onOpenSettings callbacks.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torvalia.app.data.AppLanguage
import com.torvalia.app.data.HealthConnectAvailability
import com.torvalia.app.data.HealthConnectSnapshot

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

@Composable
fun HealthConnectSummaryCard(
    hasAccess: Boolean,
    snapshot: HealthConnectSnapshot,
    language: AppLanguage,
    onRefresh: () -> Unit,
    onOpenSettings: () -> Unit
) {
    // Every language other than ENGLISH falls through to the Persian strings, so a newly added
    // AppLanguage value would also show Persian.
    val english = language == AppLanguage.ENGLISH
    // Takes the entry with the latest date, or null when the list is empty; nothing checks that
    // this date is today, so an older day's activity can still fill the grid.
    val activity = snapshot.dailyActivity.maxByOrNull { it.date }
    // Picks the first reading in list order whose timestamp falls on today's local date, or null
    // if none does; the list's own order decides which of several same-day readings is shown.
    val todayBloodPressure = snapshot.bloodPressureHistory.firstOrNull {
        it.measuredAtEpochMs.isHealthConnectToday()
    }
    val todayGlucose = snapshot.bloodGlucoseHistory.firstOrNull {
        it.measuredAtEpochMs.isHealthConnectToday()
    }
    val todayHeartRate = snapshot.heartRateHistory.firstOrNull {
        it.measuredAtEpochMs.isHealthConnectToday()
    }
    // True when any single source has a value, including any non-null field of the newest activity
    // entry. For example, null todaySteps and no readings today, but activity.sleepMinutes = 420,
    // still gives true.
    val hasTodayData = snapshot.todaySteps != null ||
            todayBloodPressure != null ||
            todayGlucose != null ||
            todayHeartRate != null ||
            (
                activity != null && (
                    activity.steps != null ||
                        activity.distanceMeters != null ||
                        activity.activeCaloriesKcal != null ||
                        activity.exerciseMinutes != null ||
                        activity.sleepMinutes != null
                    )
                )
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.tertiaryContainer
        )
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp)
        ) {
            Text(
                text = if (english) "Google Health Connect · Today" else "Health Connect · امروز",
                fontWeight = FontWeight.Black,
                fontSize = 17.sp
            )
            // The when branches are checked top to bottom, so their order decides the message.
            // Missing access wins over everything. After that, availability problems hide any
            // permission or data status: with hasAccess true, availability UNAVAILABLE and data
            // present, the card still says Health Connect is unavailable.
            Text(
                text = when {
                    !hasAccess -> if (english) {
                        "Choose the Health Connect data types you want in Settings. Nothing is read until you enable a type and grant its Android permission."
                    } else {
                        "نوع داده‌های Health Connect را در تنظیمات انتخاب کنید. تا فعال‌سازی هر نوع و تأیید مجوز Android، داده‌ای خوانده نمی‌شود."
                    }
                    snapshot.availability == HealthConnectAvailability.PROVIDER_UPDATE_REQUIRED -> {
                        if (english) "Health Connect needs to be installed or updated." else "Health Connect باید نصب یا به‌روزرسانی شود."
                    }
                    snapshot.availability == HealthConnectAvailability.UNAVAILABLE -> {
                        if (english) "Health Connect is unavailable on this device." else "Health Connect روی این دستگاه در دسترس نیست."
                    }
                    snapshot.grantedPermissions.isEmpty() -> {
                        if (english) {
                            "Choose a Health Connect data type in Settings to request its permission."
                        } else {
                            "برای درخواست مجوز، یک نوع دادهٔ Health Connect را در تنظیمات انتخاب کنید."
                        }
                    }
                    hasTodayData -> if (english) "Today’s connected health data is ready." else "داده‌های سلامت متصلِ امروز آماده است."
                    else -> {
                        if (english) {
                            "No connected health data is available for today yet. Check permissions or your connected data source."
                        } else {
                            "هنوز دادهٔ سلامت متصل برای امروز ثبت نشده است؛ مجوزها یا منبع داده را بررسی کنید."
                        }
                    }
                },
                color = MaterialTheme.colorScheme.onTertiaryContainer
            )
            // The grid needs both access and an activity entry, so today's blood pressure, glucose
            // or heart rate readings stay hidden whenever dailyActivity is empty.
            if (hasAccess && activity != null) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        HealthConnectMiniMetric(
                            label = if (english) "Steps" else "قدم",
                            value = activity.steps?.toString() ?: "—"
                        )
                        // Meters become kilometers before formatting, for example 2500 becomes
                        // 2.5.
                        HealthConnectMiniMetric(
                            label = if (english) "Distance" else "مسافت",
                            value = activity.distanceMeters?.let { meters ->
                                "${(meters / 1000.0).formatHealthNumber()} km"
                            } ?: "—"
                        )
                        HealthConnectMiniMetric(
                            label = if (english) "Exercise" else "تمرین",
                            value = activity.exerciseMinutes?.let { "$it min" } ?: "—"
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        HealthConnectMiniMetric(
                            label = if (english) "Active kcal" else "کالری فعال",
                            value = activity.activeCaloriesKcal?.formatHealthNumber() ?: "—"
                        )
                        HealthConnectMiniMetric(
                            label = if (english) "Sleep" else "خواب",
                            value = activity.sleepMinutes?.let { "$it min" } ?: "—"
                        )
                        // The weighted spacer fills the third column slot, so this two-cell row
                        // keeps the same cell widths as the three-cell rows above and below it.
                        Spacer(Modifier.weight(1f))
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Systolic and diastolic values are formatted separately and joined with a
                        // slash, for example 120 and 80 become 120/80.
                        HealthConnectMiniMetric(
                            label = if (english) "Blood pressure" else "فشار خون",
                            value = todayBloodPressure?.let {
                                "${it.systolicMmhg.formatHealthNumber()}/${it.diastolicMmhg.formatHealthNumber()}"
                            } ?: "—"
                        )
                        HealthConnectMiniMetric(
                            label = if (english) "Glucose" else "قند خون",
                            value = todayGlucose?.let {
                                "${it.glucoseMgDl.formatHealthNumber()} mg/dL"
                            } ?: "—"
                        )
                        HealthConnectMiniMetric(
                            label = if (english) "Heart rate" else "ضربان قلب",
                            value = todayHeartRate?.let { "${it.beatsPerMinute} bpm" } ?: "—"
                        )
                    }
                    // Every missing value in the grid shows the same dash, so this caption is the
                    // only hint that a dash can mean either no permission or no recorded data.
                    Text(
                        text = if (english) {
                            "A dash means this type is not permitted or no connected app has recorded it."
                        } else {
                            "خط تیره یعنی این نوع داده مجوز ندارد یا هنوز هیچ برنامهٔ متصلی آن را ثبت نکرده است."
                        },
                        color = MaterialTheme.colorScheme.onTertiaryContainer.copy(alpha = 0.72f),
                        fontSize = 11.sp
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Without access there is one full-width button that leads to settings. With
                // access, Refresh and Permissions share the row equally through weight(1f).
                if (!hasAccess) {
                    Button(onClick = onOpenSettings, modifier = Modifier.fillMaxWidth()) {
                        Text(if (english) "Choose access" else "انتخاب دسترسی")
                    }
                } else {
                    OutlinedButton(onClick = onRefresh, modifier = Modifier.weight(1f)) {
                        Text(if (english) "Refresh" else "به‌روزرسانی")
                    }
                    OutlinedButton(onClick = onOpenSettings, modifier = Modifier.weight(1f)) {
                        Text(if (english) "Permissions" else "دسترسی‌ها")
                    }
                }
            }
        }
    }
}

/**
 * The RowScope receiver gives it Modifier.weight, so each cell takes an equal share of its row.
 * The label is drawn small and faded above the value, which is drawn bold.
 */
@Composable
private fun RowScope.HealthConnectMiniMetric(
    label: String,
    value: String
) {
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onTertiaryContainer.copy(alpha = 0.72f),
            fontSize = 10.sp
        )
        Text(
            text = value,
            color = MaterialTheme.colorScheme.onTertiaryContainer,
            fontWeight = FontWeight.Bold,
            fontSize = 12.sp
        )
    }
}

/**
 * Converts the epoch milliseconds to a date in the device's default time zone and compares it with
 * LocalDate.now(), which uses the same zone. A reading at 23:30 the previous evening counts as not
 * today. Because the clock is read on every call, the same snapshot can show different readings
 * after midnight if the card is composed again.
 */
private fun Long.isHealthConnectToday(): Boolean {
    return Instant.ofEpochMilli(this)
        .atZone(ZoneId.systemDefault())
        .toLocalDate() == LocalDate.now()
}
