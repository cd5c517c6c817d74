/*
 * Stand-in for the phone's camera feed. CameraX can't bind a camera under Robolectric, so its image
 * analysis never hands the workout screen's PoseLandmarkerEngine a frame; this does it in its
 * place: one frame every intervalMs (Robolectric's clock moves on by that much) to the pose
 * landmarker that the app has open, whose result listener (the engine's) takes it from there. The
 * MediaPipe stand-in answers each frame with the next pose of the file that the system property
 * torvalia.pose.frames named when the landmarker was made (the workout screen opened).
 */
package com.torvalia.stubs.phone

import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarker
import java.time.Duration
import org.robolectric.Shadows.shadowOf

object PhoneCamera {
    /**
     * Delivers up to [frames] camera frames; returns how many reached a landmarker (fewer once no
     * camera screen shows).
     */
    fun deliver(frames: Int, intervalMs: Long = 50): Int {
        var delivered = 0
        while (delivered < frames) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(intervalMs))
            val landmarker = PoseLandmarker.running().lastOrNull() ?: break
            val image = BitmapImageBuilder(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)).build()
            landmarker.detectAsync(image, SystemClock.uptimeMillis())
            delivered++
        }
        shadowOf(Looper.getMainLooper()).idle()
        return delivered
    }
}
