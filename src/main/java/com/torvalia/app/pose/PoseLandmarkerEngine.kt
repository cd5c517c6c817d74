/*
 * Runs MediaPipe pose detection in live-stream mode on CameraX frames and delivers the results on
 * the main thread. analyze drops frames that arrive faster than the target rate. It copies the
 * RGBA plane into a Bitmap, rotates and optionally mirrors it, and submits it with a strictly
 * increasing timestamp. The result listener turns the first detected pose into a PoseFrame and
 * runs it through the recognizer and the hold gate, then posts the gesture and frame callbacks. A
 * shared closed flag is checked again inside every posted callback, so callbacks that run after
 * close are dropped.
 */
package com.torvalia.app.pose

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.camera.core.ImageProxy
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarker
import com.torvalia.app.data.MediaPipeFps
import com.torvalia.app.data.MediaPipePoseModel
import com.torvalia.app.data.remoteAssetFile
import com.torvalia.app.domain.BodyGesture
import com.torvalia.app.domain.BodyGestureHoldGate
import com.torvalia.app.domain.BodyGestureRecognizer
import com.torvalia.app.domain.PoseFrame
import com.torvalia.app.domain.PosePoint
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class PoseLandmarkerEngine(
    context: Context,
    private val poseModel: MediaPipePoseModel = MediaPipePoseModel.FULL,
    private val targetFps: MediaPipeFps = MediaPipeFps.FPS_30,
    private val onResult: (PoseFrame) -> Unit,
    private val onBodyGesture: (BodyGesture) -> Unit = {},
    private val onError: (String) -> Unit,
) : AutoCloseable {
    private val mainHandler = Handler(Looper.getMainLooper())
    // Starts at 0, so the first timestamp handed to the landmarker is at least 1.
    private val lastTimestamp = AtomicLong(0L)
    // Long.MIN_VALUE marks that no frame has been accepted yet, so the first frame always passes
    // the rate check.
    private val lastAnalyzedAtMs = AtomicLong(Long.MIN_VALUE)
    // Integer division: a value of 30 gives 1000 / 30 = 33 ms. coerceAtLeast(1) turns zero or a
    // negative rate into 1, which avoids division by zero and yields 1000 ms.
    private val minimumFrameIntervalMs = (1000L / targetFps.value.coerceAtLeast(1))
    private val bodyGestureGate = BodyGestureHoldGate()
    private val closed = AtomicBoolean(false)
    private val landmarker: PoseLandmarker

    init {
        val optionsBuilder = PoseLandmarker.PoseLandmarkerOptions.builder()
        val optimizedModelFile = remoteAssetFile(context, poseModel.remoteAssetPath)
        // Prefer a downloaded model file, falling back to the bundled asset.
        val baseOptions = BaseOptions.builder()
            .apply {
                if (optimizedModelFile != null) {
                    // The whole downloaded file is read into memory and wrapped as the model
                    // buffer.
                    setModelAssetBuffer(ByteBuffer.wrap(optimizedModelFile.readBytes()))
                } else {
                    setModelAssetPath(poseModel.assetName)
                }
            }
            .build()

        landmarker = PoseLandmarker.createFromOptions(
            context,
            optionsBuilder
                .setBaseOptions(baseOptions)
                .setRunningMode(RunningMode.LIVE_STREAM)
                .setNumPoses(1)
                .setMinPoseDetectionConfidence(0.55f)
                .setMinPosePresenceConfidence(0.55f)
                .setMinTrackingConfidence(0.55f)
                .setResultListener { result, image ->
                    if (closed.get()) return@setResultListener
                    // Only the first pose is used. When nothing is detected, both lists are empty
                    // and a frame with no landmarks is still emitted.
                    val imagePoints = result.landmarks().firstOrNull().orEmpty()
                    val worldPoints = result.worldLandmarks().firstOrNull().orEmpty()
                    val points = imagePoints.mapIndexed { index, imagePoint ->
                        val worldPoint = worldPoints.getOrNull(index)
                        PosePoint(
                            x = imagePoint.x(),
                            y = imagePoint.y(),
                            z = imagePoint.z(),
                            visibility = imagePoint.visibility().orElse(0f),
                            worldX = worldPoint?.x(),
                            worldY = worldPoint?.y(),
                            worldZ = worldPoint?.z(),
                        )
                    }
                    val frame = PoseFrame(
                        landmarks = points,
                        timestampMs = result.timestampMs(),
                        imageWidth = image.width,
                        imageHeight = image.height,
                    )

                    // The gate receives every recognizer output, including those for empty frames,
                    // with the result timestamp. Only a non-null return is forwarded.
                    val gesture = bodyGestureGate.observe(
                        BodyGestureRecognizer.recognize(frame),
                        frame.timestampMs,
                    )
                    if (gesture != null) {
                        // This is posted before the frame, and the main looper runs posts in
                        // order, so callers see a gesture before the frame that produced it.
                        mainHandler.post {
                            if (!closed.get()) onBodyGesture(gesture)
                        }
                    }

                    mainHandler.post {
                        if (!closed.get()) onResult(frame)
                    }
                }
                .setErrorListener { error ->
                    mainHandler.post {
                        if (!closed.get()) {
                            onError("Pose tracking failed: ${error.message ?: error.javaClass.simpleName}")
                        }
                    }
                }
                .build(),
        )
    }

    fun analyze(imageProxy: ImageProxy, mirrorFrontCamera: Boolean) {
        // The proxy must still be closed, or CameraX stops delivering further frames.
        if (closed.get()) {
            imageProxy.close()
            return
        }

        // Drop frames that arrive faster than the target frame rate.
        val analyzedAt = SystemClock.uptimeMillis()
        // Compare-and-set loop, so concurrent callers cannot both claim the same slot. With a 33
        // ms interval and a previous frame at 1000, a frame at 1020 is dropped, while one at 1034
        // is accepted and stored.
        while (true) {
            val previous = lastAnalyzedAtMs.get()
            if (previous != Long.MIN_VALUE && analyzedAt - previous < minimumFrameIntervalMs) {
                imageProxy.close()
                return
            }
            if (lastAnalyzedAtMs.compareAndSet(previous, analyzedAt)) break
        }

        val rotationDegrees = imageProxy.imageInfo.rotationDegrees.toFloat()
        // The pixels are copied while the proxy is still open, because its buffer is only valid
        // until close. The proxy is closed on both the success and the failure path.
        val sourceBitmap = runCatching {
            copyRgbaBitmap(imageProxy)
        }.getOrElse { error ->
            imageProxy.close()
            mainHandler.post {
                if (!closed.get()) onError("Could not read the camera frame")
            }
            return
        }
        imageProxy.close()

        val transform = Matrix().apply {
            // The mirror is applied after the rotation, so it flips the already-upright image
            // horizontally. createBitmap shifts the transformed result into positive coordinates.
            postRotate(rotationDegrees)
            if (mirrorFrontCamera) postScale(-1f, 1f)
        }
        val orientedBitmap = runCatching {
            Bitmap.createBitmap(
                sourceBitmap,
                0,
                0,
                sourceBitmap.width,
                sourceBitmap.height,
                transform,
                true,
            )
        }.getOrElse { error ->
            sourceBitmap.recycle()
            mainHandler.post {
                if (!closed.get()) onError("Could not orient the camera frame")
            }
            return
        }
        // createBitmap can return the source itself when the transform changes nothing, so the
        // source is recycled only when it is a different object.
        if (orientedBitmap !== sourceBitmap) {
            sourceBitmap.recycle()
        }
        // Checked again after the copy and transform, so no frame is submitted to a landmarker
        // that close has released meanwhile.
        if (closed.get()) {
            orientedBitmap.recycle()
            return
        }

        val timestampMs = monotonicTimestamp()
        val image = BitmapImageBuilder(orientedBitmap).build()
        runCatching { landmarker.detectAsync(image, timestampMs) }
            .onFailure { error ->
                mainHandler.post {
                    if (!closed.get()) {
                        onError("Pose tracking failed: ${error.message ?: error.javaClass.simpleName}")
                    }
                }
            }
    }

    // Expects a frame of at least 4 bytes per pixel, in R, G, B, A byte order. Each row is located
    // by rowStride because rows may carry padding. On any failure it recycles its bitmap and
    // rethrows, and analyze reports the error.
    private fun copyRgbaBitmap(imageProxy: ImageProxy): Bitmap {
        val plane = imageProxy.planes.firstOrNull()
            ?: error("Camera frame has no pixel plane")
        val pixelStride = plane.pixelStride
        require(pixelStride >= 4) { "Unsupported camera pixel stride: $pixelStride" }

        val width = imageProxy.width
        val height = imageProxy.height
        require(width > 0 && height > 0) { "Camera frame has no pixels" }

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        try {
            // A duplicate gets its own position, so moving it does not disturb the proxy's buffer.
            val source = plane.buffer.duplicate()
            // Only the pixel bytes of a row are read. For width 640 and stride 4 that is 2560
            // bytes; with a rowStride of 2624, row 1 starts at byte 2624.
            val rowBytes = width * pixelStride
            val row = ByteArray(rowBytes)
            val pixels = IntArray(width)

            for (y in 0 until height) {
                val rowStart = y * plane.rowStride
                // Rejects a row that would run past the buffer limit before the buffer is
                // positioned for the read.
                require(rowStart >= 0 && rowStart + rowBytes <= source.limit()) {
                    "Camera frame row is incomplete"
                }
                (source as Buffer).position(rowStart)
                source.get(row)

                // Repack RGBA bytes into ARGB ints.
                for (x in 0 until width) {
                    val offset = x * pixelStride
                    val red = row[offset].toInt() and 0x000000FF
                    val green = row[offset + 1].toInt() and 0x000000FF
                    val blue = row[offset + 2].toInt() and 0x000000FF
                    val alpha = row[offset + 3].toInt() and 0x000000FF
                    // Example: bytes R=0x10, G=0x20, B=0x30, A=0xFF pack to 0xFF102030.
                    pixels[x] = (alpha shl 24) or (red shl 16) or (green shl 8) or blue
                }
                // Written one row at a time, so only a single row of ints is held.
                bitmap.setPixels(pixels, 0, width, 0, y, width, 1)
            }
            return bitmap
        } catch (error: Throwable) {
            bitmap.recycle()
            throw error
        }
    }

    // Returns a strictly increasing timestamp, as required for live-stream detection.
    private fun monotonicTimestamp(): Long {
        while (true) {
            val previous = lastTimestamp.get()
            // If the clock has not moved past the last value, previous + 1 is used. With previous
            // 5000, an uptime of 5000 gives 5001, and an uptime of 5100 gives 5100.
            val next = maxOf(SystemClock.uptimeMillis(), previous + 1L)
            if (lastTimestamp.compareAndSet(previous, next)) return next
        }
    }

    override fun close() {
        // compareAndSet makes the landmarker close at most once, even with repeated or concurrent
        // calls, and sets the flag that every pending callback checks.
        if (closed.compareAndSet(false, true)) landmarker.close()
    }
}
