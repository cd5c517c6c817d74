/*
 * Renders one card that summarises a Health Connect snapshot: headers, a daily bar chart with a
 * switchable metric and a table of daily values, a sleep chart, recent blood pressure, glucose and
 * heart-rate rows, an exercise table and weight readings. HealthConnectActivityAnalyticsCard
 * decides which sections appear from the data present, and draws nothing when every section would
 * be empty. The chip row writes a remembered metric that the chart reads on the next
 * recomposition. The chart reads its values through metricValue, and decimal numbers pass through
 * formatHealthNumber. A single Boolean derived from the language picks between the English and
 * non-English text of each string.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.data.HealthConnectDailyActivity
import com.torvalia.app.data.HealthConnectExerciseSession
import com.torvalia.app.data.HealthConnectSnapshot
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Sections are independent: each appears only when its own data exists, so a snapshot with only
 * weights shows just the header texts and the weight list. Measurement, exercise and weight lists
 * are capped at their first eight entries in list order.
 */
@Composable
fun HealthConnectActivityAnalyticsCard(snapshot: HealthConnectSnapshot, language: AppLanguage) {
    val english = language == AppLanguage.ENGLISH
    val activities = snapshot.dailyActivity
    // Kept across recompositions by remember, so switching chips redraws the chart without losing
    // the choice, but it resets to STEPS when the card leaves composition.
    var selectedMetric by remember { mutableStateOf(HealthConnectChartMetric.STEPS) }
    // Sleep is deliberately left out of this test: a snapshot with only sleep data shows the sleep
    // chart but hides the metric chips and the activity table.
    val hasActivity = activities.any {
        it.steps != null || it.distanceMeters != null ||
            it.activeCaloriesKcal != null || it.exerciseMinutes != null
    }
    val hasSleep = activities.any { it.sleepMinutes != null }
    val hasMeasurements = snapshot.bloodPressureHistory.isNotEmpty() ||
        snapshot.bloodGlucoseHistory.isNotEmpty() || snapshot.heartRateHistory.isNotEmpty()
    // Early return means the caller gets no card at all, not an empty one, when there is nothing
    // to show.
    if (!hasActivity && !hasSleep && snapshot.exerciseSessions.isEmpty() &&
        snapshot.weightHistory.isEmpty() && !hasMeasurements) return

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                if (english) "Health Connect · recent data" else "داده‌های اخیر Health Connect",
                fontWeight = FontWeight.Black,
                fontSize = 17.sp,
            )
            Text(
                if (english) {
                    "Recent seven-day connected data. Activity totals are context; measurements are shown as recorded and are not diagnoses or prescriptions."
                } else {
                    "داده‌های متصل هفت روز اخیر. جمع فعالیت فقط زمینه است؛ اندازه‌گیری‌ها همان‌طور که ثبت شده‌اند نمایش داده می‌شوند و تشخیص یا نسخه نیستند."
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                lineHeight = 18.sp,
            )
            Text(
                if (english) {
                    "Steps, distance, active calories, exercise, sleep, and weight appear only when that data type is both allowed and recorded by a connected app."
                } else {
                    "قدم، مسافت، کالری فعال، تمرین، خواب و وزن فقط وقتی نمایش داده می‌شوند که هم مجوز همان نوع داده داده شده باشد و هم یک برنامهٔ متصل آن را ثبت کرده باشد."
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
                lineHeight = 17.sp,
            )

            if (hasActivity) {
                Text(if (english) "Activity chart" else "نمودار فعالیت", fontWeight = FontWeight.Bold)
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // One chip per enum entry, including SLEEP, so the activity chart can also
                    // show sleep even though a separate sleep chart follows.
                    HealthConnectChartMetric.entries.forEach { metric ->
                        FilterChip(
                            selected = selectedMetric == metric,
                            onClick = { selectedMetric = metric },
                            label = { Text(metric.label(english), fontSize = 11.sp) },
                        )
                    }
                }
                // The chart shows only the selected metric, while the table below always lists
                // every activity field for each day.
                HealthConnectBarChart(activities, selectedMetric, english)
                HealthConnectActivityTable(activities, english)
            }

            if (hasSleep) {
                HorizontalDivider()
                Text(if (english) "Sleep duration" else "مدت خواب", fontWeight = FontWeight.Bold)
                // Drawn only when at least one day has sleepMinutes, with the metric fixed rather
                // than tied to the chips.
                HealthConnectBarChart(activities, HealthConnectChartMetric.SLEEP, english)
            }

            if (hasMeasurements) {
                HorizontalDivider()
                Text(
                    if (english) "Connected health measurements" else "اندازه‌گیری‌های سلامت متصل",
                    fontWeight = FontWeight.Bold,
                )
                // Both pressures go through formatHealthNumber, so 120.0/80.0 reads "120/80 mmHg".
                snapshot.bloodPressureHistory.take(8).forEach { point ->
                    HealthConnectMeasurementRow(
                        title = if (english) "Blood pressure" else "فشار خون",
                        value = "${point.systolicMmhg.formatHealthNumber()}/${point.diastolicMmhg.formatHealthNumber()} mmHg",
                        date = point.measuredAtEpochMs.formatHealthDate(english),
                    )
                }
                snapshot.bloodGlucoseHistory.take(8).forEach { point ->
                    HealthConnectMeasurementRow(
                        title = if (english) "Blood glucose" else "قند خون",
                        value = "${point.glucoseMgDl.formatHealthNumber()} mg/dL · ${point.relationToMeal.glucoseRelationLabel(english)}",
                        date = point.measuredAtEpochMs.formatHealthDate(english),
                    )
                }
                // Heart rate is interpolated directly rather than through formatHealthNumber.
                snapshot.heartRateHistory.take(8).forEach { point ->
                    HealthConnectMeasurementRow(
                        title = if (english) "Heart rate" else "ضربان قلب",
                        value = "${point.beatsPerMinute} bpm",
                        date = point.measuredAtEpochMs.formatHealthDate(english),
                    )
                }
            }

            if (snapshot.exerciseSessions.isNotEmpty()) {
                HorizontalDivider()
                Text(
                    if (english) "External exercise sessions" else "جلسه‌های تمرینی ثبت‌شده در برنامه‌های دیگر",
                    fontWeight = FontWeight.Bold,
                )
                // Only the first eight sessions are passed, so the table never grows past eight
                // body rows.
                HealthConnectExerciseTable(snapshot.exerciseSessions.take(8), english)
            }

            if (snapshot.weightHistory.isNotEmpty()) {
                HorizontalDivider()
                Text(
                    if (english) "Connected weight readings" else "وزن‌های خوانده‌شده از Health Connect",
                    fontWeight = FontWeight.Bold,
                )
                // Each weight row puts the date on the left and the value on the right via
                // SpaceBetween; 72.0 kg shows as "72 kg".
                snapshot.weightHistory.take(8).forEach { point ->
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(point.measuredAtEpochMs.formatHealthDate(english), fontSize = 12.sp)
                        Text("${point.weightKg.formatHealthNumber()} kg", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/**
 * Exhaustive when over the enum, so adding an entry forces a label here before the code compiles.
 */
private fun HealthConnectChartMetric.label(english: Boolean): String = when (this) {
    HealthConnectChartMetric.STEPS -> if (english) "Steps" else "قدم"
    HealthConnectChartMetric.DISTANCE -> if (english) "Distance" else "مسافت"
    HealthConnectChartMetric.ACTIVE_CALORIES -> if (english) "Active kcal" else "کالری فعال"
    HealthConnectChartMetric.EXERCISE -> if (english) "Exercise min" else "دقیقه تمرین"
    HealthConnectChartMetric.SLEEP -> if (english) "Sleep min" else "دقیقه خواب"
}

/**
 * Scales every bar against the largest non-null value and draws one equal-width slot per day,
 * skipping days whose value is null.
 */
@Composable
private fun HealthConnectBarChart(
    activities: List<HealthConnectDailyActivity>,
    metric: HealthConnectChartMetric,
    english: Boolean,
) {
    val values = activities.map { it.metricValue(metric) }
    // Nulls are dropped before taking the maximum, and the result is raised to at least 1.0 so
    // division never uses zero: values [0, 0] give maximum 1.0 and bars of minimum height.
    val maximum = values.mapNotNull { it }.maxOrNull()?.coerceAtLeast(1.0) ?: 1.0
    // Builds the accessibility text, such as "date: 2.5, date: —", with "—" for days without data,
    // so screen readers get the numbers the bars only imply.
    val summary = activities.zip(values).joinToString {
        "${it.first.date}: ${it.second?.formatHealthNumber() ?: "—"}"
    }
    val color = MaterialTheme.colorScheme.primary
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Canvas(
            Modifier.fillMaxWidth().height(142.dp).semantics {
                contentDescription = if (english) "Health Connect seven-day chart: $summary" else "نمودار هفت‌روزه Health Connect: $summary"
            },
        ) {
            // The bottom 18dp below the baseline is left empty, and bars may rise no closer than
            // 8dp to the top edge.
            val bottomPadding = 18.dp.toPx()
            val top = 8.dp.toPx()
            val chartHeight = size.height - bottomPadding
            drawLine(
                color = color.copy(alpha = .28f),
                start = Offset(0f, chartHeight),
                end = Offset(size.width, chartHeight),
                strokeWidth = 1.dp.toPx(),
            )
            // coerceAtLeast(1) avoids dividing by zero on an empty list. With a 350px width and
            // seven days, each slot is 50px.
            val slot = size.width / values.size.coerceAtLeast(1)
            values.forEachIndexed { index, value ->
                if (value != null) {
                    // Height is proportional to value over maximum: with maximum 8000 and value
                    // 4000, the bar fills half of chartHeight minus top.
                    val barHeight = (value / maximum).toFloat() * (chartHeight - top)
                    // The bar is centred in its slot: it starts 22% in and is 56% wide, so in a
                    // 50px slot, index 2 begins at 111px and is 28px wide.
                    val x = index * slot + slot * .22f
                    // Bars shorter than 3dp are raised to 3dp, and topLeft uses the same raised
                    // height so the bar still sits on the baseline; a zero value shows as a thin
                    // stub while null shows nothing.
                    drawRoundRect(
                        color = color.copy(alpha = .78f),
                        topLeft = Offset(x, chartHeight - barHeight.coerceAtLeast(3.dp.toPx())),
                        size = Size(slot * .56f, barHeight.coerceAtLeast(3.dp.toPx())),
                    )
                }
            }
        }
        // Day-of-month labels are spread evenly across the width, one per activity, in list order.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
            activities.forEach {
                Text(
                    it.date.dayOfMonth.toString(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 10.sp,
                )
            }
        }
    }
}

/**
 * Distance is converted from metres to kilometres, for example 2500 m becomes 2.5, and every other
 * metric passes through as a Double; a missing field stays null.
 */
private fun HealthConnectDailyActivity.metricValue(metric: HealthConnectChartMetric): Double? = when (metric) {
    HealthConnectChartMetric.STEPS -> steps?.toDouble()
    HealthConnectChartMetric.DISTANCE -> distanceMeters?.div(1_000.0)
    HealthConnectChartMetric.ACTIVE_CALORIES -> activeCaloriesKcal
    HealthConnectChartMetric.EXERCISE -> exerciseMinutes?.toDouble()
    HealthConnectChartMetric.SLEEP -> sleepMinutes?.toDouble()
}

@Composable
private fun HealthConnectActivityTable(activities: List<HealthConnectDailyActivity>, english: Boolean) {
    // The minimum width keeps the six 100dp columns and their 8dp gaps (640dp) from being
    // squeezed. Horizontal scroll lets them overflow narrow screens.
    Column(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).widthIn(min = 650.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        HealthConnectTableRow(
            if (english) listOf("Day", "Steps", "km", "Active kcal", "Exercise", "Sleep")
            else listOf("روز", "قدم", "کیلومتر", "کالری فعال", "تمرین", "خواب"),
            bold = true,
        )
        HorizontalDivider()
        // Each missing field shows "—"; distance is converted from metres to kilometres here, the
        // same way metricValue does it.
        activities.forEach { day ->
            HealthConnectTableRow(
                listOf(
                    day.date.dayOfMonth.toString(),
                    day.steps?.toString() ?: "—",
                    day.distanceMeters?.div(1_000.0)?.formatHealthNumber() ?: "—",
                    day.activeCaloriesKcal?.formatHealthNumber() ?: "—",
                    day.exerciseMinutes?.let { "$it min" } ?: "—",
                    day.sleepMinutes?.let { "$it min" } ?: "—",
                ),
            )
        }
    }
}

@Composable
private fun HealthConnectExerciseTable(sessions: List<HealthConnectExerciseSession>, english: Boolean) {
    // The columns are fixed at 100dp, so the 500dp minimum plus horizontal scroll keeps the table
    // laid out the same on narrow screens.
    Column(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).widthIn(min = 500.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        HealthConnectTableRow(
            if (english) listOf("Session", "Start", "Minutes")
            else listOf("جلسه", "شروع", "دقیقه"),
            bold = true,
        )
        HorizontalDivider()
        // A title is cut to 22 characters; a null, empty or all-space title falls back to the
        // generic exercise label.
        sessions.forEach { session ->
            HealthConnectTableRow(
                listOf(
                    session.title?.take(22).orEmpty().ifBlank {
                        exerciseTypeLabel(session.exerciseType, english)
                    },
                    session.startTimeEpochMs.formatHealthDate(english),
                    session.durationMinutes.toString(),
                ),
            )
        }
    }
}

/**
 * Every cell gets the same fixed 100dp width, so headers and body rows line up column by column;
 * bold also switches to the stronger onSurface colour.
 */
@Composable
private fun HealthConnectTableRow(cells: List<String>, bold: Boolean = false) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        cells.forEach { cell ->
            Text(
                cell,
                Modifier.width(100.dp),
                color = if (bold) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
                fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}

/**
 * Returns a generic label in the chosen language for sessions whose title gives nothing to show.
 */
private fun exerciseTypeLabel(type: Int, english: Boolean): String =
    if (english) "Exercise" else "تمرین"

@Composable
private fun HealthConnectMeasurementRow(title: String, value: String, date: String) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The weight(1f) column takes all the space left after the date, pushing the date to the
        // right edge.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Text(title, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text(value, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        }
        Text(date, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
    }
}

/**
 * Only codes 2, 3 and 4 get specific labels; any other value, including 0 or negatives, reads as
 * unspecified.
 */
private fun Int.glucoseRelationLabel(english: Boolean): String = when (this) {
    2 -> if (english) "fasting" else "ناشتا"
    3 -> if (english) "before meal" else "قبل غذا"
    4 -> if (english) "after meal" else "بعد غذا"
    else -> if (english) "unspecified" else "نامشخص"
}

/**
 * Formats epoch milliseconds with the "MM/dd HH:mm" pattern in the default time zone of
 * SimpleDateFormat; Locale.US keeps the digits ASCII whatever the device locale.
 */
private fun Long.formatHealthDate(english: Boolean): String =
    SimpleDateFormat("MM/dd HH:mm", Locale.US).format(Date(this))

/**
 * Whole values drop the decimal part and others round to one place with a dot separator: 72.0
 * gives "72", 72.46 gives "72.5".
 */
fun Double.formatHealthNumber(): String =
    if (this % 1.0 == 0.0) toInt().toString() else "%.1f".format(Locale.US, this)
