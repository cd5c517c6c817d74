/*
 * Provides the pieces of the progress screens: a strength summary card, a workout history card and
 * progress photo tiles. The history card groups logged sets by exercise. It maps each exercise id
 * back to a RoutineItem through routineItemForLoggedExercise, so those rows can open move details.
 * Both photo tiles share ProgressPhotoImage, which loads a thumbnail on Dispatchers.IO keyed by
 * the photo id.
 */
package com.torvalia.app.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torvalia.app.domain.ExerciseStrengthSummary
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.ProgressPhoto
import com.torvalia.app.model.ProgressPhotoAngle
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WorkoutHistoryEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.DateFormat
import java.util.Date

/**
 * The routine item a logged exercise id stands for: a catalog exercise by its stable id, or a
 * custom one from its "custom_<item id>" tracking id. Null for an id neither form matches.
 */
internal fun routineItemForLoggedExercise(exerciseId: String, exerciseTitle: String): RoutineItem? =
    if (exerciseId.startsWith("custom_")) {
        // For example, "custom_abc" becomes a CUSTOM item with id "abc", titled with the logged
        // title.
        RoutineItem(id = exerciseId.removePrefix("custom_"), exercise = ExerciseType.CUSTOM, customTitle = exerciseTitle)
    } else {
        // When fromId finds no exercise for the id, the result is null.
        ExerciseType.fromId(exerciseId)?.let { RoutineItem(exercise = it) }
    }

@Composable
internal fun StrengthProgressCard(summary: ExerciseStrengthSummary, onClick: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(summary.exerciseTitle, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text("Heaviest load: ${summary.heaviestLoadKg.formatHealthNumber()} kg")
            // The estimated 1RM line is left out when there is no PR value.
            summary.estimatedOneRepMaxPrKg?.let { Text("Estimated 1RM PR: ${it.formatHealthNumber()} kg") }
            Text(summary.suggestion.title, fontWeight = FontWeight.Bold)
            Text(summary.suggestion.detail, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** One workout: its day, date and sets, each exercise opening its move details. */
@Composable
internal fun HistoryEntryCard(entry: WorkoutHistoryEntry, onOpenMoveDetails: (RoutineItem) -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(entry.workoutDay.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // The date and time use the device's default locale. Minutes come from integer
            // division and are truncated, for example 150000 ms shows "2 min".
            Text(
                "${DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(entry.completedAtEpochMs))} · ${entry.durationMs / 60_000} min",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // groupBy keeps exercises in the order they first appear, and each group's sets in
            // logged order; the title shown is the first set's title.
            entry.sets.groupBy { it.exerciseId }.forEach { (exerciseId, sets) ->
                val title = sets.first().exerciseTitle
                val item = routineItemForLoggedExercise(exerciseId, title)
                // A set with a weight shows "reps×weight kg" and one without shows only its reps,
                // joined with " · ".
                Text(
                    "$title: ${sets.joinToString(" · ") { set -> set.weightKg?.let { "${set.completedReps}×${it.formatHealthNumber()} kg" } ?: "${set.completedReps}" }}",
                    modifier = if (item != null) Modifier.clickable { onOpenMoveDetails(item) } else Modifier,
                )
            }
        }
    }
}

@Composable
internal fun ProgressPhotoAngleLabel(angle: ProgressPhotoAngle) {
    Text(angle.label)
}

@Composable
private fun ProgressPhotoImage(photo: ProgressPhoto) {
    val context = LocalContext.current
    // Starts at null and reloads when photo.id changes; the loader runs on Dispatchers.IO, and a
    // null result leaves the angle label in place.
    val bitmap by produceState<Bitmap?>(null, photo.id) {
        value = withContext(Dispatchers.IO) { loadProgressPhotoThumbnail(context, photo) }
    }
    // An aspect ratio of 0.75 (width to height) gives a portrait 3:4 frame for the image and its
    // placeholder alike.
    Box(modifier = Modifier.fillMaxWidth().aspectRatio(0.75f), contentAlignment = Alignment.Center) {
        val image = bitmap
        if (image != null) {
            Image(image.asImageBitmap(), contentDescription = photo.angle.label, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxWidth().aspectRatio(0.75f))
        } else {
            Text(photo.angle.label, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
internal fun ProgressPhotoGalleryTile(photo: ProgressPhoto, onClick: () -> Unit) {
    // The gallery tile is 120 dp wide and the whole card is clickable; it shows no note and has no
    // delete button.
    Card(modifier = Modifier.width(120.dp).clickable(onClick = onClick)) {
        ProgressPhotoImage(photo)
        Text(
            "${photo.angle.label} · ${DateFormat.getDateInstance(DateFormat.SHORT).format(Date(photo.takenAtEpochMs))}",
            modifier = Modifier.padding(8.dp),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
internal fun ProgressPhotoTile(photo: ProgressPhoto, onDelete: () -> Unit) {
    // The managing tile is 140 dp wide, adds the note when there is one, and deletes through
    // onDelete.
    Card(modifier = Modifier.width(140.dp)) {
        ProgressPhotoImage(photo)
        Column(modifier = Modifier.padding(8.dp)) {
            Text(
                "${photo.angle.label} · ${DateFormat.getDateInstance(DateFormat.SHORT).format(Date(photo.takenAtEpochMs))}",
                style = MaterialTheme.typography.bodySmall,
            )
            photo.note?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            TextButton(onClick = onDelete) { Text("Delete") }
        }
    }
}
