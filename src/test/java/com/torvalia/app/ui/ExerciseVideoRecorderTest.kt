package com.torvalia.app.ui

import android.content.Context
import android.os.Looper
import androidx.camera.video.VideoCapture
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExerciseVideoRecorderTest {
    /**
     * CameraPosePreview attaches its VideoCapture before binding the camera, and Robolectric has
     * no camera to bind: the set's recording gets no frames, and stopping it leaves no video and
     * the recorder's message.
     */
    @Test
    fun aSetRecordedWithoutABoundCameraLeavesNoVideoAndSaysSo() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val states = mutableListOf<ExerciseVideoRecordingState>()
        val errors = mutableListOf<String>()
        val captures = mutableListOf<ExerciseVideoCapture?>()
        val recorder = ExerciseVideoRecorder(context)
        recorder.setCallbacks(onState = { states += it }, onCompleted = { captures += it }, onError = { errors += it })
        recorder.attach(VideoCapture.withOutput(ExerciseVideoRecorder.createRecorder()))

        recorder.start("اسکوات")
        recorder.stop()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(
            listOf(ExerciseVideoRecordingState.STARTING, ExerciseVideoRecordingState.STOPPING, ExerciseVideoRecordingState.IDLE),
            states,
        )
        assertEquals(listOf("ضبط ویدئو کامل نشد؛ می‌توانید تمرین را بدون ویدئو ادامه دهید."), errors)
        assertEquals(listOf<ExerciseVideoCapture?>(null), captures)
        assertEquals(emptyList<String>(), context.cacheDir.list()!!.filter { it.startsWith("exercise-") })
    }
}
