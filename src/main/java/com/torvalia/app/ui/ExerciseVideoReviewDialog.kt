/*
 * Shows a recorded exercise clip in a dialog, lets the user mark up to three reps, and turns those
 * moments into still frames for an AI review. The platform VideoView is built once per file path
 * and stopped when the dialog leaves composition. Rep selection is keyed to the same path and the
 * offset list, so a different clip starts with fresh choices. Pressing the AI button pulls frames
 * off the main thread. It passes them to onAskAi, or shows a status line when none come back. An
 * extension maps a saved video record into the capture type the dialog takes.
 */
package com.torvalia.app.ui

import android.net.Uri
import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.torvalia.app.data.SavedExerciseVideo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The callbacks leave closing, deleting and sending to the caller. Dismissing, deleting or the
 * extra action does not itself remove the dialog.
 */
@Composable
fun ExerciseVideoReviewDialog(
    capture: ExerciseVideoCapture,
    onDismiss: () -> Unit,
    onExtraAction: (() -> Unit)? = null,
    onDelete: () -> Unit,
    onAskAi: (List<String>) -> Unit,
    deleteLabel: String = "حذف کلیپ"
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on the absolute path, so recomposition reuses the same player and a different file
    // builds a new one. The MediaController gives the view its own play, pause and seek bar.
    val videoView = remember(capture.file.absolutePath) {
        VideoView(context).apply {
            setMediaController(MediaController(context))
            setVideoURI(Uri.fromFile(capture.file))
        }
    }
    val repOffsetsMs = capture.repOffsetsMs
    // When rep markers exist, the first rep is preselected so the AI button has a target at once.
    // Keying on the offsets as well resets the selection if the marker list changes.
    var selectedRepIndexes by remember(capture.file.absolutePath, repOffsetsMs) {
        mutableStateOf(if (repOffsetsMs.isEmpty()) emptySet<Int>() else setOf(0))
    }
    var preparingAi by remember { mutableStateOf(false) }
    var status by remember { mutableStateOf<String?>(null) }
    // Stops playback when the dialog is disposed or the view is replaced, so audio does not keep
    // running after the dialog closes.
    DisposableEffect(videoView) {
        onDispose { videoView.stopPlayback() }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Column(horizontalAlignment = Alignment.End) {
                // The early return and the disabled state together stop a second tap from
                // launching a second extraction while one is running.
                Button(
                    onClick = {
                        if (preparingAi) return@Button
                        preparingAi = true
                        status = "در حال آماده‌سازی فریم‌های انتخاب‌شده…"
                        scope.launch {
                            val images = withContext(Dispatchers.IO) {
                                val source = Uri.fromFile(capture.file)
                                // With no reps selected, or a clip without markers, the code falls
                                // back to the whole-clip extraction call.
                                if (selectedRepIndexes.isEmpty() || repOffsetsMs.isEmpty()) {
                                    extractAssistantVideoFrames(context, source)
                                } else {
                                    // Indices are sorted so frames are requested in rep order.
                                    // mapNotNull drops any index past the offset list. For
                                    // example, selection {2, 0} with offsets [1200, 3400, 5600]
                                    // yields [1200, 5600].
                                    extractAssistantVideoFramesAtOffsets(
                                        context,
                                        source,
                                        selectedRepIndexes.sorted().mapNotNull { index -> repOffsetsMs.getOrNull(index) }
                                    )
                                }
                            }
                            // Cleared before the result is handled, so the button is enabled again
                            // whether or not frames were produced.
                            preparingAi = false
                            if (images.isNotEmpty()) {
                                onAskAi(images)
                            } else {
                                // An empty result only sets this message. onAskAi is not called,
                                // and the dialog stays open.
                                status = "فریم قابل‌استفاده‌ای از ویدئو ساخته نشد."
                            }
                        }
                    },
                    enabled = !preparingAi
                ) { Text("بررسی انتخاب‌شده با AI") }

                // This button appears only when the caller supplies the callback.
                if (onExtraAction != null) {
                    TextButton(onClick = onExtraAction) { Text("بررسی همین ست") }
                }
            }
        },
        dismissButton = {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                TextButton(onClick = onDelete) { Text(deleteLabel) }
                TextButton(onClick = onDismiss) { Text("بستن") }
            }
        },
        title = { Text("بررسی ${capture.exerciseTitle}") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The factory hands back the remembered view rather than creating one, so the
                // player and its position survive recomposition.
                AndroidView(
                    factory = { videoView },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(210.dp)
                )
                if (repOffsetsMs.isNotEmpty()) {
                    Text("تکرارهای این ست · ${repOffsetsMs.size}", style = MaterialTheme.typography.titleSmall)
                    Text(
                        "برای دیدن یک تکرار روی آن بزنید؛ برای ارسال به AI چند تکرار را انتخاب کنید.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        repOffsetsMs.indices.forEach { index ->
                            val selected = selectedRepIndexes.contains(index)
                            FilterChip(
                                selected = selected,
                                onClick = {
                                    // At most 3 reps can be selected for the AI review
                                    selectedRepIndexes = when {
                                        // Deselecting is always allowed. Adding is allowed only
                                        // below three. A fourth tap leaves the set unchanged and
                                        // explains why in the status line. With {0, 1, 2}, tapping
                                        // rep 4 keeps {0, 1, 2}.
                                        selectedRepIndexes.contains(index) -> selectedRepIndexes - index
                                        selectedRepIndexes.size < 3 -> selectedRepIndexes + index
                                        else -> {
                                            status = "برای بررسی AI حداکثر ۳ تکرار انتخاب کنید."
                                            selectedRepIndexes
                                        }
                                    }
                                },
                                label = { Text("تکرار ${index + 1}") }
                            )
                            TextButton(
                                onClick = {
                                    val offset = repOffsetsMs.getOrNull(index)
                                    if (offset != null) {
                                        // The offset is clamped to zero and narrowed to Int,
                                        // because seekTo takes milliseconds as an Int. Playback
                                        // then starts from that rep.
                                        videoView.seekTo(offset.coerceAtLeast(0L).toInt())
                                        videoView.start()
                                    } else {
                                        videoView.start()
                                    }
                                }
                            ) { Text("پخش") }
                        }
                    }
                    // This counter redraws with each selection change and is driven by the same
                    // state the chip toggles write.
                    Text(
                        "انتخاب فعلی: ${selectedRepIndexes.size} تکرار · حداکثر ۳ فریم برای AI ارسال می‌شود.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                } else {
                    // Clips without markers show no chips, so the AI path always uses the
                    // whole-clip extraction for them.
                    Text(
                        "این کلیپ از نسخهٔ قدیمی است و نشانگر تکرار ندارد؛ کل کلیپ برای بازبینی در دسترس است.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // The status line shows progress, the selection limit, or an extraction failure,
                // whichever was set last.
                status?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                if (preparingAi) CircularProgressIndicator()
            }
        }
    )
}

/**
 * The saved record's creation time becomes the capture's start time. The file, title and rep
 * offsets carry over unchanged.
 */
fun SavedExerciseVideo.toExerciseVideoCapture(): ExerciseVideoCapture =
    ExerciseVideoCapture(
        file = file,
        exerciseTitle = exerciseTitle,
        startedAtEpochMs = createdAtEpochMs,
        repOffsetsMs = repOffsetsMs
    )
