package com.torvalia.app.ui

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torvalia.app.domain.AiWeeklyReviewState
import com.torvalia.app.domain.ProgressDashboardAnalytics
import com.torvalia.app.domain.ProgressTimelineEvent
import com.torvalia.app.domain.ProgressTimelineKind
import com.torvalia.app.domain.StrengthAnalytics
import com.torvalia.app.domain.WeeklyTrainingAnalytics
import com.torvalia.app.model.ProgressPhoto
import com.torvalia.app.model.RoutineItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Progress: workout totals and the planned-day streak, this week's adherence and muscle volume,
 * strength records, Health Connect, the AI weekly review, the progress photo gallery and the
 * timeline.
 */
@Composable
fun ProgressScreen(
    state: GymUiState,
    onRequestWeeklyReview: () -> Unit,
    onOpenMoveDetails: (RoutineItem) -> Unit,
    onRefreshHealthConnect: () -> Unit,
    onOpenSettings: () -> Unit,
    onBack: () -> Unit,
) {
    BackHandler(onBack = onBack)
    val now = remember(state.history) { System.currentTimeMillis() }
    val dashboard = remember(state.program, state.history, state.journal) {
        ProgressDashboardAnalytics.snapshot(state.program, state.history, state.journal, now)
    }
    val totals = dashboard.totals
    val photos = remember(state.journal.progressPhotos) { state.journal.progressPhotos.sortedWith(ProgressPhotoNewestFirst()) }
    val selectedPhoto = remember { mutableStateOf<ProgressPhoto?>(null) }
    selectedPhoto.value?.let { photo -> ProgressPhotoViewerDialog(photo, onDismiss = { selectedPhoto.value = null }) }
    val week = remember(state.program, state.history) { WeeklyTrainingAnalytics.dashboard(state.program, state.history, now) }
    val strength = remember(state.history) { StrengthAnalytics.summaries(state.history) }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { OutlinedButton(onClick = onBack, content = ComposableSingletonsGymApp.backLabel) }
        item {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Streak: ${totals.currentPlannedDayStreak} planned days (best ${totals.bestPlannedDayStreak})", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Text("Workouts: ${totals.completedWorkoutCount} · sets: ${totals.loggedSetCount} · reps: ${totals.loggedRepCount}")
                    Text("External volume: ${totals.externalVolumeKg.formatHealthNumber()} kg")
                }
            }
        }
        item {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("This week: ${week.adherence.completedPlannedDayCount} of ${week.adherence.plannedDayCount} planned days", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Text("Weekly volume: ${week.muscleVolume.totalCompletedEquivalentSets.formatHealthNumber()} sets")
                    week.muscleVolume.groups.forEach { group ->
                        Text("${group.muscle.label}: ${group.completedEquivalentSets.formatHealthNumber()} sets", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
        item {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    when (val review = state.aiWeeklyReview) {
                        is AiWeeklyReviewState.Ready -> {
                            Text(review.review.summary, fontWeight = FontWeight.Bold)
                            Text(review.review.progressSummary)
                            Text(review.review.consistencySummary)
                            Text(review.review.nextWeekRecommendation)
                            review.review.nextActions.forEach { Text("• $it") }
                            Text(review.review.disclaimer, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        }
                        AiWeeklyReviewState.Loading -> Text("…")
                        is AiWeeklyReviewState.Failed -> Text(review.message, color = MaterialTheme.colorScheme.error)
                        AiWeeklyReviewState.Unavailable, AiWeeklyReviewState.Idle -> Unit
                    }
                    if (state.aiWeeklyReview !is AiWeeklyReviewState.Ready && state.aiWeeklyReview != AiWeeklyReviewState.Loading) {
                        Button(onClick = onRequestWeeklyReview, content = ComposableSingletonsGymAppKt.buildWeeklyReviewButtonContent)
                    }
                }
            }
        }
        state.healthConnectSnapshot?.takeIf { state.settings.healthConnectEnabled }?.let { snapshot ->
            item {
                HealthConnectSummaryCard(
                    hasAccess = snapshot.grantedPermissions.isNotEmpty(),
                    snapshot = snapshot,
                    language = state.settings.language,
                    onRefresh = onRefreshHealthConnect,
                    onOpenSettings = onOpenSettings,
                )
            }
        }
        if (strength.isEmpty()) {
            item(content = if (totals.loggedSetCount == 0) ComposableSingletonsGymAppKt.noStrengthRecordsCard else ComposableSingletonsGymAppKt.noExternalLoadCard)
        } else {
            item(content = ComposableSingletonsGymAppKt.suggestionsHintCard)
        }
        items(strength.size, key = { strength[it].let { s -> "${s.exerciseId}:${s.loadEquipment}:${s.loadScope}" } }) { index ->
            ProgressScreenItemContent(strength, index, onOpenMoveDetails)
        }
        if (photos.isNotEmpty()) {
            item {
                val gallery = remember(photos) { ProgressPhotoGalleryItem(photos, selectedPhoto) }
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(photos.size, key = { photos[it].id }) { index -> gallery.invoke(this, index) }
                }
            }
        }
        if (dashboard.timeline.isNotEmpty()) item(content = ComposableSingletonsGymAppKt.progressTimelineHeader)
        items(dashboard.timeline, key = { it.id }) { event -> ProgressTimelineRow(event) }
    }
}

/** The gallery's photo at full width, read from its file. */
@Composable
private fun ProgressPhotoViewerDialog(photo: ProgressPhoto, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val bitmap by produceState<Bitmap?>(null, photo.id) {
        value = withContext(Dispatchers.IO) { loadViewerDialogBitmap(context, photo) }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("${photo.angle.label} · ${journalDateLabel(photo.takenAtEpochMs)}") },
        text = { bitmap?.let { Image(it.asImageBitmap(), contentDescription = photo.angle.label, modifier = Modifier.fillMaxWidth()) } },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
    )
}

/** One timeline event on a line; a photo event also shows the photo. */
@Composable
private fun ProgressTimelineRow(event: ProgressTimelineEvent) {
    val date = journalDateLabel(event.timestampMs)
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            when (event.kind) {
                ProgressTimelineKind.WORKOUT -> event.workout?.let { "$date · Workout: ${it.setCount} sets · ${it.repCount} reps" }
                ProgressTimelineKind.PERSONAL_RECORD -> event.personalRecord?.let { "$date · Record: ${it.exerciseTitle} ${it.loadKg.formatHealthNumber()} kg × ${it.reps}" }
                ProgressTimelineKind.BODY_WEIGHT -> event.bodyWeight?.let { "$date · Body weight: ${it.entry.weightKg.formatHealthNumber()} kg" }
                ProgressTimelineKind.MEASUREMENTS -> event.measurements?.let { "$date · Measurements: ${it.entry.values.joinToString(" · ") { value -> "${value.type.label} ${value.centimeters.formatHealthNumber()} cm" }}" }
                ProgressTimelineKind.PHOTO -> event.photo?.let { "$date · Photo: ${it.photo.angle.label}" }
                ProgressTimelineKind.WEEKLY_CONSISTENCY -> event.consistency?.let { "$date · Week: ${it.completedWorkoutCount} of ${it.scheduledDayCount} planned days" }
            }.orEmpty(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        event.photo?.let { photoEvent ->
            val context = LocalContext.current
            val bitmap by produceState<Bitmap?>(null, photoEvent.photo.id) {
                value = withContext(Dispatchers.IO) { loadProgressTimelinePhoto(context, photoEvent.photo) }
            }
            bitmap?.let { Image(it.asImageBitmap(), contentDescription = photoEvent.photo.angle.label, modifier = Modifier.width(96.dp)) }
        }
    }
}
