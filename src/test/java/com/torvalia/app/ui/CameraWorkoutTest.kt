package com.torvalia.app.ui

import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.torvalia.app.data.TORVALIA_BACKEND_URL_PROPERTY
import com.torvalia.app.domain.stickFigure
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.WorkoutDay
import com.torvalia.stubs.backend.BackendStub
import com.torvalia.stubs.keystore.AndroidKeyStoreStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraWorkoutTest {
    private lateinit var backend: BackendStub

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        WorkManager.initialize(ApplicationProvider.getApplicationContext(), Configuration.Builder().build())
        backend = BackendStub.start()
        System.setProperty(TORVALIA_BACKEND_URL_PROPERTY, backend.baseUrl)
    }

    @After
    fun tearDown() {
        System.clearProperty(TORVALIA_BACKEND_URL_PROPERTY)
        backend.stop()
        WorkManagerImpl.setDelegate(null)
    }

    @Test
    fun squatsAreCountedOnceTheCameraCheckHasPassed() {
        val viewModel = GymViewModel(ApplicationProvider.getApplicationContext())
        viewModel.addExercise(WorkoutDay.TUESDAY, ExerciseType.SQUAT)
        viewModel.startWorkout(WorkoutDay.TUESDAY)
        assertEquals(AppScreen.WORKOUT, viewModel.uiState.value.screen)
        assertTrue(viewModel.uiState.value.workout!!.isRunningCameraCheck)

        // Side-view squats, frames 50 ms apart, as the pose engine delivers them.
        var clockMs = 0L
        fun pose(knee: Double) {
            clockMs += 50
            viewModel.onPose(stickFigure(clockMs, kneeAngle = knee, torsoLean = (180.0 - knee) * 0.4))
        }
        fun move(from: Double, to: Double) = (0..20).forEach { step -> pose(from + (to - from) * step / 20) }

        // Standing still passes the camera check.
        repeat(30) { pose(175.0) }
        val checked = viewModel.uiState.value.workout!!
        assertFalse(checked.isRunningCameraCheck)
        assertEquals(0, checked.repsCompleted)

        repeat(3) {
            move(175.0, 95.0)
            move(95.0, 175.0)
        }
        val workout = viewModel.uiState.value.workout!!
        assertEquals(3, workout.repsCompleted)
        assertEquals(3L, workout.repCompletionSignal)
        assertEquals(3, workout.lastRepRecord?.repNumber)
    }
}
