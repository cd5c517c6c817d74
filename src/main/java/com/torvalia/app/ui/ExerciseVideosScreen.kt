/*
 * Lists the exercise videos that ExerciseVideoStore has saved on the device, and lets the user
 * play, delete or review each one. The list is read from store.list() into Compose state and is
 * read again after each delete made here. Two nullable state values pick the target video of the
 * delete-confirmation dialog and of the review dialog: setting one opens its dialog and setting it
 * back to null closes it. Review turns the saved video into a capture for
 * ExerciseVideoReviewDialog and passes the images it returns to onAskAi with the exercise title.
 */
package com.torvalia.app.ui

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.torvalia.app.data.ExerciseVideoStore
import com.torvalia.app.data.SavedExerciseVideo
import java.text.DateFormat
import java.util.Date

@Composable
fun ExerciseVideosScreen(onBack: () -> Unit, onAskAi: (List<String>, String) -> Unit) {
    val context = LocalContext.current
    // remember keeps one store for as long as the screen stays composed, so recomposition does not
    // build a new one.
    val store = remember { ExerciseVideoStore(context.applicationContext) }
    // store.list() runs only on first composition, so a change made to the store elsewhere shows
    // up only after a delete here reloads the list.
    var videos by remember { mutableStateOf(store.list()) }
    var videoToDelete by remember { mutableStateOf<SavedExerciseVideo?>(null) }
    var videoToReview by remember { mutableStateOf<SavedExerciseVideo?>(null) }

    // The system back gesture calls the same onBack as the header's back button.
    BackHandler(onBack = onBack)

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("ویدئوهای تمرین", style = MaterialTheme.typography.headlineSmall)
                Text(
                    "ویدئوها فقط روی همین گوشی ذخیره می‌شوند. برای بررسی یا ارسال هر ویدئو، خودتان آن را انتخاب کنید.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                TextButton(onClick = onBack) { Text("بازگشت") }
            }
        }
        // The empty-state text is added after the header item rather than in its place, so the
        // header always shows.
        if (videos.isEmpty()) {
            item { Text("هنوز ویدئویی ذخیره نشده است.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        // Keying items by id keeps each card tied to its video when a delete moves the others up;
        // ids must be unique, because LazyColumn rejects duplicate keys.
        items(videos, key = { it.id }) { video ->
            ElevatedCard(
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    // Opening fails silently when no app can play the video.
                    runCatching {
                        // setDataAndType sets the same uri again together with the MIME type, and
                        // the read-URI flag lets the player app open the store's uri.
                        val openVideo = Intent(Intent.ACTION_VIEW, store.uri(video))
                            .setDataAndType(store.uri(video), "video/mp4")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        context.startActivity(openVideo)
                    }
                }
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Text(video.exerciseTitle, style = MaterialTheme.typography.titleMedium)
                    // Builds a default-locale formatter with a medium date and a short time on
                    // each recomposition of the card.
                    val timestamp = DateFormat.getDateTimeInstance(
                        DateFormat.MEDIUM,
                        DateFormat.SHORT
                    ).format(Date(video.createdAtEpochMs))
                    // The rep count is the number of rep offsets: three offsets show 3, while an
                    // empty list shows the fallback word instead of 0.
                    Text(
                        "$timestamp · ${video.repOffsetsMs.size.takeIf { it > 0 } ?: "نامشخص"} تکرار",
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    TextButton(onClick = { videoToReview = video }) {
                        Text("بررسی و ارسال همین ویدئو")
                    }
                    TextButton(onClick = { videoToDelete = video }) {
                        Text("حذف ویدئو")
                    }
                }
            }
        }
    }

    // Confirming deletes the file, reloads the list and closes the dialog; dismissing only clears
    // the target and leaves the video in place.
    videoToDelete?.let { target ->
        AlertDialog(
            onDismissRequest = { videoToDelete = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        store.delete(target.id)
                        videos = store.list()
                        videoToDelete = null
                    }
                ) {
                    Text("حذف")
                }
            },
            dismissButton = {
                TextButton(onClick = { videoToDelete = null }) {
                    Text("انصراف")
                }
            },
            title = { Text("حذف ویدئو") },
            text = { Text("این ویدئو برای همیشه از گوشی حذف می‌شود و قابل بازگردانی نیست.") }
        )
    }

    // Deleting from review takes the same steps as the delete dialog, and asking the AI closes the
    // review after handing over the selected images.
    videoToReview?.let { target ->
        val review = target.toExerciseVideoCapture()
        ExerciseVideoReviewDialog(
            capture = review,
            onDismiss = { videoToReview = null },
            onDelete = {
                store.delete(target.id)
                videos = store.list()
                videoToReview = null
            },
            deleteLabel = "حذف ویدئو",
            onAskAi = { images ->
                onAskAi(images, target.exerciseTitle)
                videoToReview = null
            }
        )
    }
}
