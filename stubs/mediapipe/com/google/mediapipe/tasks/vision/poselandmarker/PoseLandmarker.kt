// Stand-in of MediaPipe tasks-vision (a pose model that no registry here serves), with only the
// members the app calls. It detects nothing in pixels: each detectAsync call answers, through the
// result listener, with the next frame of a recorded landmark sequence, read from the file that the
// system property torvalia.pose.frames names (none: no pose is seen). One frame per line, each
// the 33 landmarks as "x,y,z,visibility" separated by spaces (image coordinates 0..1); a blank
// line is a frame without a pose. Past the last line no pose is seen. Where CameraX can't bind
// (Robolectric), the stand-in of the phone's camera (stubs/phone PhoneCamera) calls detectAsync on
// the landmarkers that are open (running()) in place of the app's image analysis.
package com.google.mediapipe.tasks.vision.poselandmarker

import android.content.Context
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.components.containers.Landmark
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode
import java.io.File

class PoseLandmarkerResult internal constructor(
    private val landmarks: List<List<NormalizedLandmark>>,
    private val timestampMs: Long,
) {
    fun landmarks() = landmarks
    fun worldLandmarks(): List<List<Landmark>> =
        landmarks.map { pose -> pose.map { Landmark(it.x(), it.y(), it.z()) } }
    fun timestampMs() = timestampMs
}

class PoseLandmarker private constructor(val options: PoseLandmarkerOptions) : AutoCloseable {
    private val frames: Iterator<String> =
        System.getProperty(FRAMES_PROPERTY)?.let { File(it).readLines().iterator() } ?: emptyList<String>().iterator()
    private var closed = false

    fun detectAsync(image: MPImage, timestampMs: Long) {
        check(!closed) { "PoseLandmarker is closed" }
        check(options.runningMode == RunningMode.LIVE_STREAM) { "detectAsync needs LIVE_STREAM" }
        val line = synchronized(frames) { if (frames.hasNext()) frames.next() else "" }
        val pose = runCatching { parse(line) }.getOrElse { error ->
            options.errorListener?.onError(RuntimeException("Bad landmark frame: ${error.message}"))
            return
        }
        options.resultListener?.run(PoseLandmarkerResult(listOfNotNull(pose), timestampMs), image)
    }

    private fun parse(line: String): List<NormalizedLandmark>? {
        if (line.isBlank()) return null
        val points = line.trim().split(Regex("\\s+")).map { group ->
            val (x, y, z, visibility) = group.split(",").map(String::toFloat)
            NormalizedLandmark(x, y, z, visibility)
        }
        require(points.size == LANDMARK_COUNT) { "expected $LANDMARK_COUNT landmarks, got ${points.size}" }
        return points
    }

    override fun close() {
        closed = true
        synchronized(running) { running.remove(this) }
    }

    fun interface ResultListener<R, I> {
        fun run(result: R, input: I)
    }

    fun interface ErrorListener {
        fun onError(error: RuntimeException)
    }

    class PoseLandmarkerOptions private constructor(
        val baseOptions: BaseOptions?,
        val runningMode: RunningMode,
        val numPoses: Int,
        val resultListener: ResultListener<PoseLandmarkerResult, MPImage>?,
        val errorListener: ErrorListener?,
    ) {
        class Builder {
            private var baseOptions: BaseOptions? = null
            private var runningMode = RunningMode.IMAGE
            private var numPoses = 1
            private var resultListener: ResultListener<PoseLandmarkerResult, MPImage>? = null
            private var errorListener: ErrorListener? = null
            fun setBaseOptions(value: BaseOptions) = apply { baseOptions = value }
            fun setRunningMode(value: RunningMode) = apply { runningMode = value }
            fun setNumPoses(value: Int) = apply { numPoses = value }
            fun setMinPoseDetectionConfidence(value: Float) = apply { }
            fun setMinPosePresenceConfidence(value: Float) = apply { }
            fun setMinTrackingConfidence(value: Float) = apply { }
            fun setResultListener(value: ResultListener<PoseLandmarkerResult, MPImage>) = apply { resultListener = value }
            fun setErrorListener(value: ErrorListener) = apply { errorListener = value }
            fun build() = PoseLandmarkerOptions(baseOptions, runningMode, numPoses, resultListener, errorListener)
        }

        companion object {
            @JvmStatic
            fun builder() = Builder()
        }
    }

    companion object {
        const val FRAMES_PROPERTY = "torvalia.pose.frames"
        private const val LANDMARK_COUNT = 33
        private val running = mutableListOf<PoseLandmarker>()

        @JvmStatic
        fun createFromOptions(context: Context, options: PoseLandmarkerOptions): PoseLandmarker {
            requireNotNull(options.baseOptions) { "PoseLandmarker needs base options" }
            return PoseLandmarker(options).also { synchronized(running) { running += it } }
        }

        /** The landmarkers made and not yet closed, oldest first. */
        @JvmStatic
        fun running(): List<PoseLandmarker> = synchronized(running) { running.toList() }
    }
}
