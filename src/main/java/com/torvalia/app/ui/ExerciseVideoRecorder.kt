/*
 * Records one exercise video at a time into the app cache through CameraX and reports progress
 * through the callbacks set with setCallbacks. If start arrives before attach, the request is
 * remembered and attach begins it. markRep logs rep times only while a recording exists. When
 * CameraX sends its Finalize event, the handler turns the file into an ExerciseVideoCapture, or
 * deletes it, and then clears all per-recording state. After dispose, start and attach do nothing,
 * because disposed is never reset.
 */
package com.torvalia.app.ui

import android.content.Context
import android.os.SystemClock
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.core.content.ContextCompat
import java.io.File
import java.util.UUID

class ExerciseVideoRecorder(
    private val context: Context
) {
    private var videoCapture: VideoCapture<Recorder>? = null
    private var recording: Recording? = null
    private var currentFile: File? = null
    /**
     * Fallback title used when start is given a blank title.
     */
    private var currentTitle: String = "تمرین"
    /**
     * Wall-clock start time, passed on as ExerciseVideoCapture.startedAtEpochMs.
     */
    private var startedAtEpochMs: Long = 0L
    /**
     * Monotonic start time that rep offsets are measured from; for example, a markRep at elapsed
     * 15,500 after a start at 12,000 stores 3,500.
     */
    private var startedAtElapsedMs: Long = 0L
    private val repOffsetsElapsedMs = mutableListOf<Long>()
    /**
     * Set when start is called before a VideoCapture is attached; attach then begins the recording
     * and clears the flag.
     */
    private var waitingToStart = false
    private var disposed = false
    private var onState: (ExerciseVideoRecordingState) -> Unit = {}
    private var onCompleted: (ExerciseVideoCapture?) -> Unit = {}
    private var onError: (String) -> Unit = {}

    fun setCallbacks(
        onState: (ExerciseVideoRecordingState) -> Unit,
        onCompleted: (ExerciseVideoCapture?) -> Unit,
        onError: (String) -> Unit
    ) {
        this.onState = onState
        this.onCompleted = onCompleted
        this.onError = onError
    }

    fun attach(capture: VideoCapture<Recorder>) {
        videoCapture = capture
        // A recording queued by an earlier start only begins if nothing is already recording and
        // the recorder is not disposed.
        if (waitingToStart && recording == null && !disposed) {
            waitingToStart = false
            startNow()
        }
    }

    fun start(exerciseTitle: String) {
        // A second start while recording is ignored, so the title of the running recording is not
        // changed.
        if (disposed || recording != null) return
        currentTitle = exerciseTitle.ifBlank { "تمرین" }
        val capture = videoCapture
        if (capture == null) {
            waitingToStart = true
            return
        }
        startNow()
    }

    private fun startNow() {
        val capture = videoCapture ?: return
        if (recording != null || disposed) return
        // A random name gives each recording its own file in cacheDir.
        val file = File(context.cacheDir, "exercise-${UUID.randomUUID()}.mp4")
        currentFile = file
        startedAtEpochMs = System.currentTimeMillis()
        startedAtElapsedMs = SystemClock.elapsedRealtime()
        repOffsetsElapsedMs.clear()
        onState(ExerciseVideoRecordingState.STARTING)
        val options = FileOutputOptions.Builder(file).build()
        recording = capture.output
            .prepareRecording(context, options)
            .start(ContextCompat.getMainExecutor(context)) { event ->
                when (event) {
                    is VideoRecordEvent.Start -> onState(ExerciseVideoRecordingState.RECORDING)
                    is VideoRecordEvent.Finalize -> {
                        // The file is kept only if finalizing reported no error and the file
                        // exists with at least one byte.
                        val completed = currentFile?.takeIf {
                            event.error == VideoRecordEvent.Finalize.ERROR_NONE &&
                                it.isFile &&
                                it.length() > 0L
                        }
                        val capture = completed?.let {
                            ExerciseVideoCapture(
                                file = it,
                                exerciseTitle = currentTitle,
                                startedAtEpochMs = startedAtEpochMs,
                                repOffsetsMs = repOffsetsElapsedMs.toList()
                            )
                        }
                        // Per-recording state is cleared before the callbacks run, so onCompleted
                        // can safely call start again.
                        if (capture == null) currentFile?.delete()
                        recording = null
                        currentFile = null
                        repOffsetsElapsedMs.clear()
                        onState(ExerciseVideoRecordingState.IDLE)
                        // An empty file without a CameraX error gives a null capture but no error
                        // message.
                        if (capture == null && event.error != VideoRecordEvent.Finalize.ERROR_NONE) {
                            onError("ضبط ویدئو کامل نشد؛ می‌توانید تمرین را بدون ویدئو ادامه دهید.")
                        }
                        onCompleted(capture)
                    }
                }
            }
    }

    fun stop() {
        waitingToStart = false
        recording?.also {
            // No state change happens here when nothing is recording; stop then only cancels a
            // queued start.
            onState(ExerciseVideoRecordingState.STOPPING)
            it.stop()
        }
    }

    fun markRep() {
        // Without an active recording there is no start time to measure from, so the rep is
        // dropped.
        if (recording == null || startedAtElapsedMs <= 0L) return
        val offset = (SystemClock.elapsedRealtime() - startedAtElapsedMs).coerceAtLeast(0L)
        // Two marks with the same millisecond are stored once.
        if (repOffsetsElapsedMs.lastOrNull() != offset) repOffsetsElapsedMs += offset
    }

    fun dispose() {
        if (disposed) return
        disposed = true
        waitingToStart = false
        // Closing skips the normal stop path, and the partly written file is deleted right away.
        recording?.close()
        recording = null
        currentFile?.delete()
        currentFile = null
        repOffsetsElapsedMs.clear()
        videoCapture = null
        onState(ExerciseVideoRecordingState.IDLE)
    }

    companion object {
        /**
         * Asks for HD, and falls back to a higher quality, or else a lower one, when HD is not
         * available.
         */
        fun createRecorder(): Recorder = Recorder.Builder()
            .setQualitySelector(
                QualitySelector.from(
                    Quality.HD,
                    FallbackStrategy.higherQualityOrLowerThan(Quality.HD)
                )
            )
            .build()
    }
}
