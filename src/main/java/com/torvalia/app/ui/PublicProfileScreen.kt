/*
 * Renders a read-only profile page for visitors from a WellnessJournal and a workout history,
 * showing only entries whose sharing audience is PUBLIC. PublicProfileScreen filters each list,
 * then builds a LazyColumn from the results: a header, a count summary, photo tiles, and one
 * capped summary card for each non-empty category. Every summary card is drawn inside PublicCard
 * and formats its times with publicDate and its decimals with publicNumber, both of which use the
 * US locale. Photo tiles load their bitmaps off the main thread and draw the image only once
 * loading returns one.
 */
package com.torvalia.app.ui

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.model.BodyMeasurementEntry
import com.torvalia.app.model.BodyWeightEntry
import com.torvalia.app.model.CardioEntry
import com.torvalia.app.model.NutritionEntry
import com.torvalia.app.model.ProgressPhoto
import com.torvalia.app.model.ShareAudience
import com.torvalia.app.model.WellnessJournal
import com.torvalia.app.model.WorkoutHistoryEntry
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun PublicProfileScreen(
    displayName: String,
    journal: WellnessJournal,
    history: List<WorkoutHistoryEntry>,
    onBack: () -> Unit,
) {
    // The system back gesture and the Back button both call onBack, so the caller owns navigation
    // and this screen holds no navigation state of its own.
    BackHandler(onBack = onBack)
    // These filters are not remembered, so they run again on every recomposition. Each one keeps
    // the source order and drops any entry whose audience is anything other than PUBLIC.
    val publicWeight = journal.bodyWeightEntries.filter { it.sharing.audience == ShareAudience.PUBLIC }
    val publicMeasurements = journal.measurementEntries.filter { it.sharing.audience == ShareAudience.PUBLIC }
    val publicNutrition = journal.nutritionEntries.filter { it.sharing.audience == ShareAudience.PUBLIC }
    val publicCardio = journal.cardioEntries.filter { it.sharing.audience == ShareAudience.PUBLIC }
    val publicPhotos = journal.progressPhotos.filter { it.sharing.audience == ShareAudience.PUBLIC }
    val publicWorkouts = history.filter { it.sharing.audience == ShareAudience.PUBLIC }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(start = 20.dp, top = 28.dp, end = 20.dp, bottom = 36.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "PUBLIC PROFILE",
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 1.4.sp,
                    )
                    Text(displayName, style = MaterialTheme.typography.headlineLarge)
                }
                FilledTonalButton(onClick = onBack) {
                    Text("Back")
                }
            }
            Spacer(Modifier.height(8.dp))
            Text(
                "Only items you marked Public page appear here. Private and selected items stay hidden from visitors.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The stat card is always shown, even when every count is zero. It receives no nutrition
        // count, so public nutrition entries are counted nowhere in it.
        item { PublicStatCard(publicWeight.size, publicMeasurements.size, publicPhotos.size, publicWorkouts.size, publicCardio.size) }

        if (publicPhotos.isNotEmpty()) {
            item { Text("Progress photos", fontWeight = FontWeight.Bold) }
            // Each photo is its own lazy item keyed by id. LazyColumn requires keys to be unique,
            // so two public photos with the same id would fail here.
            items(publicPhotos, key = { it.id }) { photo -> PublicPhotoTile(photo) }
        }
        if (publicWeight.isNotEmpty()) item { PublicWeightCard(publicWeight) }
        if (publicMeasurements.isNotEmpty()) item { PublicMeasurementCard(publicMeasurements) }
        if (publicNutrition.isNotEmpty()) item { PublicNutritionCard(publicNutrition) }
        if (publicCardio.isNotEmpty()) item { PublicCardioCard(publicCardio) }
        if (publicWorkouts.isNotEmpty()) item { PublicWorkoutCard(publicWorkouts) }

        // The empty-state line appears only when all six filtered lists are empty. In that case it
        // sits below the stat card, which then shows zeros.
        if (publicWeight.isEmpty() && publicMeasurements.isEmpty() && publicNutrition.isEmpty() &&
            publicCardio.isEmpty() && publicPhotos.isEmpty() && publicWorkouts.isEmpty()
        ) {
            item { Text("Nothing has been shared publicly yet.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
    }
}

@Composable
private fun PublicStatCard(weight: Int, measurements: Int, photos: Int, workouts: Int, cardio: Int) {
    ElevatedCard(
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
    ) {
        Row(Modifier.fillMaxWidth().padding(18.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
            PublicStat("Photos", photos)
            // Check-ins adds weight and measurement entries together. For example, 3 weigh-ins and
            // 2 measurement entries show as 5.
            PublicStat("Check-ins", weight + measurements)
            PublicStat("Workouts", workouts)
            PublicStat("Cardio", cardio)
        }
    }
}

@Composable
private fun PublicStat(label: String, value: Int) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value.toString(), fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineSmall)
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
    }
}

@Composable
internal fun PublicPhotoTile(photo: ProgressPhoto) {
    val context = LocalContext.current
    // Keying both remember and LaunchedEffect on fileName resets the bitmap to null and starts a
    // new load when the photo's file changes. Until the load returns, or if it returns null, the
    // row shows only the text column.
    var bitmap by remember(photo.fileName) { mutableStateOf<Bitmap?>(null) }
    LaunchedEffect(photo.fileName) {
        // The decode runs on the IO dispatcher. If the tile leaves composition first, the effect
        // is cancelled and the result is never assigned.
        bitmap = withContext(Dispatchers.IO) { loadPublicPhotoBitmap(context, photo) }
    }
    ElevatedCard(shape = RoundedCornerShape(20.dp)) {
        Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            bitmap?.let {
                Image(it.asImageBitmap(), "Public progress photo", Modifier.size(112.dp).clip(RoundedCornerShape(14.dp)), contentScale = ContentScale.Crop)
            }
            Column(Modifier.weight(1f)) {
                Text(photo.angle.label, fontWeight = FontWeight.Bold)
                Text(publicDate(photo.takenAtEpochMs), color = MaterialTheme.colorScheme.onSurfaceVariant)
                photo.note?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp) }
            }
        }
    }
}

@Composable
private fun PublicWeightCard(entries: List<BodyWeightEntry>) {
    PublicCard("Public body-weight check-ins") {
        // Only the first six entries, in list order, are listed. A weight of 72.46 kg prints as
        // 72.5 kg through publicNumber.
        entries.take(6).forEach { Text("${publicDate(it.measuredAtEpochMs)} · ${publicNumber(it.weightKg)} kg") }
    }
}

@Composable
private fun PublicMeasurementCard(entries: List<BodyMeasurementEntry>) {
    PublicCard("Public measurements") {
        entries.take(4).forEach { entry ->
            Text(
                "${publicDate(entry.measuredAtEpochMs)} · ${entry.values.joinToString { "${it.type.label} ${publicNumber(it.centimeters)} cm" }}",
            )
        }
    }
}

@Composable
private fun PublicNutritionCard(entries: List<NutritionEntry>) {
    PublicCard("Public nutrition check-ins") {
        entries.take(6).forEach { entry ->
            Text("${publicDate(entry.loggedAtEpochMs)} · ${entry.caloriesKcal ?: "—"} kcal")
        }
    }
}

@Composable
private fun PublicCardioCard(entries: List<CardioEntry>) {
    PublicCard("Public cardio") {
        entries.take(6).forEach { entry ->
            val metrics = buildList {
                entry.distanceKm?.let { add("${publicNumber(it)} km") }
                entry.speedKmh?.let { add("${publicNumber(it)} km/h") }
                entry.inclinePercent?.let { add("شیب ${publicNumber(it)}٪") }
                entry.resistanceLevel?.let { add("مقاومت $it") }
            }.joinToString(" · ")
            // The metrics suffix and its separator are added only when at least one metric exists.
            // For example, 30 minutes with a distance of 5.0 km and no other metrics yields date ·
            // activity label · 30 min · 5.0 km.
            Text("${publicDate(entry.loggedAtEpochMs)} · ${entry.activity.label} · ${entry.durationMinutes} min" + if (metrics.isBlank()) "" else " · $metrics")
        }
    }
}

@Composable
private fun PublicWorkoutCard(entries: List<WorkoutHistoryEntry>) {
    PublicCard("Public workouts") {
        entries.take(6).forEach {
            // Each line shows totalCameraCountedReps for one history entry, limited to the first
            // six public entries.
            Text("${publicDate(it.completedAtEpochMs)} · ${it.totalCameraCountedReps} reps")
        }
    }
}

@Composable
private fun PublicCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    ElevatedCard(shape = RoundedCornerShape(20.dp)) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // content runs in the Column's scope, so each caller's Text lines stack 8 dp apart
            // beneath the title.
            content()
        }
    }
}

/**
 * A new SimpleDateFormat is built on each call and uses the device's default time zone. Viewers in
 * different zones can therefore see a different day for the same timestamp.
 */
private fun publicDate(timestampMs: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(timestampMs))
/**
 * Locale.US always gives one decimal place with a period as the separator. For example, 5.0 prints
 * as 5.0 and 12.34 prints as 12.3.
 */
private fun publicNumber(value: Double): String = String.format(Locale.US, "%.1f", value)
