package com.torvalia.app

import android.content.Context
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.Rect
import android.media.Image
import android.os.Looper
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.ImmutableImageInfo
import androidx.camera.core.impl.TagBundle
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.mediapipe.tasks.vision.poselandmarker.PoseLandmarker
import com.torvalia.app.data.ExerciseVideoStore
import com.torvalia.app.domain.FormRule
import com.torvalia.app.data.MediaPipePoseModel
import com.torvalia.app.domain.PoseFrame
import com.torvalia.app.domain.stickFigure
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.MuscleGroup
import com.torvalia.app.model.WorkoutDay
import com.torvalia.app.pose.PoseLandmarkerEngine
import com.torvalia.app.ui.AppScreen
import com.torvalia.app.ui.GymViewModel
import com.torvalia.stubs.phone.PhoneCamera
import com.torvalia.stubs.phone.PhoneScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration

/** The workout, practice, summary and history screens of MainActivity, with a leg press logged by hand. */
@RunWith(RobolectricTestRunner::class)
class WorkoutScreensTest : AppOnPhoneTest() {
    @After
    fun forgetCameraFeed() {
        System.clearProperty(PoseLandmarker.FRAMES_PROPERTY)
    }

    /** Registers with credit for a workout day ([rials]). */
    private fun registeredWithCredit(rials: Long = 2_000_000L): GymViewModel {
        val viewModel = registerInEnglish()
        creditAccount(viewModel, rials)
        return viewModel
    }

    /** Registers with credit for a workout day ([rials]) and plans Monday: [exercise], [sets] × [reps]. */
    private fun mondayWithCredit(exercise: ExerciseType = ExerciseType.LEG_PRESS, sets: Int = 2, reps: Int = 10, rials: Long = 2_000_000L): GymViewModel {
        val viewModel = registeredWithCredit(rials)
        scenario.onActivity {
            viewModel.addExercise(WorkoutDay.MONDAY, exercise)
            val item = viewModel.uiState.value.program.routineFor(WorkoutDay.MONDAY).single()
            viewModel.updateSets(WorkoutDay.MONDAY, item.id, sets)
            viewModel.updateReps(WorkoutDay.MONDAY, item.id, reps)
        }
        scenario.onActivity {
            viewModel.openPrimaryScreen(AppScreen.TODAY)
            viewModel.selectDay(WorkoutDay.MONDAY)
        }
        return viewModel
    }

    /** Finishes the current set and logs it as 8 reps with 20 kg, RIR 2. */
    private fun logSet() {
        tap("پایان و ثبت ست")
        assertTrue(screen.type("Actual reps", "8"))
        assertTrue(screen.type("External load", "20"))
        assertTrue(screen.type("RIR", "2"))
        tap("ثبت ست")
    }

    @Test
    fun workoutLoggedByHandEndsInTheSummaryAndHistory() {
        val viewModel = mondayWithCredit()
        tap("Start workout")
        assertEquals(AppScreen.WORKOUT, viewModel.uiState.value.screen)
        see("ست 1 از 2")
        tap("+۱ تکرار دستی")
        see("1 / 10")
        logSet()
        tap("Begin set")
        see("ست 2 از 2")

        // Paused, the manual rep is refused until the workout continues.
        tap("مکث")
        assertTrue(viewModel.uiState.value.workout!!.isPaused)
        tap("+۱ تکرار دستی")
        see("0 / 10")
        tap("ادامه تمرین")
        assertFalse(viewModel.uiState.value.workout!!.isPaused)
        logSet()

        assertEquals(AppScreen.SUMMARY, viewModel.uiState.value.screen)
        see("تکرارها: 16")
        see("ست‌ها: 2 از 2")
        see("پرس پا · ست 2: 8 × 20 kg · RIR 2")
        tap("بازگشت به برنامه")
        tapMore()
        tap("تاریخچه تمرین")
        assertEquals(AppScreen.HISTORY, viewModel.uiState.value.screen)
        see("پرس پا: 8×20 kg · 8×20 kg")
    }

    /** A custom exercise, which has no spoken guide of its own. */
    @Test
    fun theWeightTargetSetDuringASetIsWhatTheSetLogOffers() {
        val viewModel = registeredWithCredit()
        scenario.onActivity {
            viewModel.addCustomExercise(WorkoutDay.MONDAY, "Farmer walk")
            viewModel.updateSets(WorkoutDay.MONDAY, viewModel.uiState.value.program.routineFor(WorkoutDay.MONDAY).single().id, 1)
            viewModel.openPrimaryScreen(AppScreen.TODAY)
            viewModel.selectDay(WorkoutDay.MONDAY)
        }
        tap("Start workout")
        assertTrue(screen.type("وزن هدف", "25"))
        tap("پایان و ثبت ست")
        tap("ثبت ست")
        see("Farmer walk · ست 1: 10 × 25 kg")
        assertEquals(listOf(25.0), viewModel.uiState.value.program.routineFor(WorkoutDay.MONDAY).single().weightTargetsKg)
    }

    @Test
    fun theSmartCoachReviewsTheSentSummaryUntilItsResultIsRemoved() {
        mondayWithCredit(sets = 1)
        tap("Start workout")
        logSet()
        tap("Review and ask Smart Coach")
        see("Send workout summary?")
        tap("Send summary")
        see("1 sets and 8 reps done")
        // 8 of 10 reps: the coach takes load off.
        see("${ExerciseType.LEG_PRESS.title}: reduce · 17.5 kg")
        tap("Remove coach result")
        assertFalse(screen.shows("1 sets and 8 reps done"))
        see("Review and ask Smart Coach")
    }

    @Test
    fun backFromTheShopThatTheCoachOpensWithNoCreditLeftLandsOnToday() {
        // Just a workout day's credit, which the start spends.
        val viewModel = mondayWithCredit(sets = 1, rials = 500_000)
        tap("Start workout")
        logSet()
        tap("Review and ask Smart Coach")
        tap("Send summary")
        assertEquals(AppScreen.SHOP, viewModel.uiState.value.screen)

        screen.back()
        assertEquals(AppScreen.TODAY, viewModel.uiState.value.screen)
        see("Start workout")
    }

    @Test
    fun endedWorkoutKeepsItsSetsAndIsOfferedForResumeAfterARestart() {
        val viewModel = mondayWithCredit()
        tap("Start workout")
        logSet()
        tap("End & save logged workout")
        see("Stop workout?")
        tap("Stop and save")
        assertEquals(AppScreen.TODAY, viewModel.uiState.value.screen)
        val partial = viewModel.uiState.value.history.single()
        assertFalse(partial.isCompleted)
        assertEquals(listOf(8), partial.sets.map { it.completedReps })

        scenario.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        screen = PhoneScreen(compose, scenario)
        val restarted = viewModel()
        scenario.onActivity { restarted.openPrimaryScreen(AppScreen.TODAY) }
        tap("ادامه تمرین ناتمام")
        assertEquals(AppScreen.WORKOUT, restarted.uiState.value.screen)
        see("ست 2 از 2")
    }

    /**
     * Robolectric has no camera for CameraX to bind, so the test hands the pose engine the frames
     * the camera would: the MediaPipe stand-in answers each with the next pose of a side-view
     * stick figure that stands, then squats three times.
     */
    @Test
    fun squatsSeenByThePoseEngineAreCountedOnTheWorkoutScreen() {
        val viewModel = mondayWithCredit(ExerciseType.SQUAT, sets = 1, reps = 3)
        startMondayWorkout(viewModel)

        val knees = List(30) { 175.0 } + List(3) { (0..20).map { 175.0 - 80.0 * it / 20 } + (0..20).map { 95.0 + 80.0 * it / 20 } }.flatten()
        val frames = File.createTempFile("squats", ".txt").apply {
            writeText(knees.joinToString("\n") { knee ->
                stickFigure(0L, kneeAngle = knee, torsoLean = (180.0 - knee) * 0.4).landmarks.joinToString(" ") { "${it.x},${it.y},${it.z},${it.visibility}" }
            })
        }
        System.setProperty(PoseLandmarker.FRAMES_PROPERTY, frames.path)
        val context = ApplicationProvider.getApplicationContext<Context>()
        val engine = PoseLandmarkerEngine(context, onResult = viewModel::onPose, onError = {})
        try {
            knees.forEach { _ ->
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                engine.analyze(RgbaFrame(8), mirrorFrontCamera = false)
            }
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            engine.close()
            System.clearProperty(PoseLandmarker.FRAMES_PROPERTY)
        }

        // The third rep completes the only set, and with it the workout.
        see("تکرارها: 3")
        assertEquals(AppScreen.SUMMARY, viewModel.uiState.value.screen)
        see("${ExerciseType.SQUAT.title} · ست 1: 3")
        tap("بازگشت به برنامه")
        tapMore()
        tap("تاریخچه تمرین")
        see("${ExerciseType.SQUAT.title}: 3")
    }

    /**
     * Makes [poses] what the phone's camera will see (null: no body in view): the landmark file
     * that the pose landmarker reads when the workout screen opens it, frame by frame as
     * PhoneCamera delivers them.
     */
    private fun cameraWillSee(poses: List<PoseFrame?>) {
        val frames = File.createTempFile("poses", ".txt").apply {
            writeText(poses.joinToString("\n") { pose ->
                pose?.landmarks?.joinToString(" ") { "${it.x},${it.y},${it.z},${it.visibility}" }.orEmpty()
            })
        }
        System.setProperty(PoseLandmarker.FRAMES_PROPERTY, frames.path)
    }

    /** A side-view squat pose at knee angle [knee]. */
    private fun squat(knee: Double) = stickFigure(0L, kneeAngle = knee, torsoLean = (180.0 - knee) * 0.4)

    /** Poses moving linearly from [from] to [to] in 20 steps. */
    private fun move(from: Double, to: Double, pose: (Double) -> PoseFrame) = (0..20).map { pose(from + (to - from) * it / 20) }

    private val standing = List(30) { squat(175.0) }
    private val fullSquat = move(175.0, 95.0, ::squat) + move(95.0, 175.0, ::squat)
    private val shallowSquat = move(175.0, 128.0, ::squat) + List(12) { squat(128.0) } + move(128.0, 175.0, ::squat)

    /** Starts Monday's workout and waits for CameraX to fail to bind. */
    private fun startMondayWorkout(viewModel: GymViewModel) {
        tap("Start workout")
        assertEquals(AppScreen.WORKOUT, viewModel.uiState.value.screen)
        waitForTheCameraToFail(viewModel)
    }

    /**
     * Waits for the workout's camera error, which comes once CameraX has failed to bind. The set
     * recorder's error may replace it at once (its clip ends with the failed binding), or only when
     * the set ends; both restart the camera check, so the test goes on once that has settled.
     */
    private fun waitForTheCameraToFail(viewModel: GymViewModel) {
        val deadline = System.currentTimeMillis() + 10_000
        while (viewModel.uiState.value.workout?.cameraError == null && System.currentTimeMillis() < deadline) screen.settle(100)
        assertTrue(viewModel.uiState.value.workout?.cameraError.orEmpty().isNotEmpty())
        runScreenEffects()
    }

    /**
     * Moves the screen's clock on a few frames, so that its effects have run (the set recorder is
     * started and stopped by effects of the workout screen), then lets the screen settle.
     */
    private fun runScreenEffects() {
        repeat(3) { compose.mainClock.advanceTimeByFrame() }
        screen.settle()
    }

    @Test
    fun aSingleExerciseOfPushUpsStartedFromTheMuscleExplorerCountsItsReps() {
        val viewModel = registeredWithCredit()
        // Side view, moved left so that the whole body lies in the frame.
        val plank = { elbow: Double ->
            stickFigure(0L, tilt = 72.0, armFromDown = 72.0, elbowAngle = elbow)
                .let { pose -> pose.copy(landmarks = pose.landmarks.map { it.copy(x = it.x - 0.35f) }) }
        }
        cameraWillSee(List(30) { plank(170.0) } + List(3) { move(170.0, 90.0, plank) + move(90.0, 170.0, plank) }.flatten())
        scenario.onActivity { viewModel.openPrimaryScreen(AppScreen.TODAY) }
        tap("Workouts")
        tap("نقشه تعاملی عضلات")
        // The explorer's hint names the chest too; the body map's own label is tapped.
        compose.onAllNodes(hasText(MuscleGroup.CHEST.label)).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        tap("Entendi")
        see(ExerciseType.PUSH_UP.title)
        compose.onNode(hasText("یک‌بار") and hasAnySibling(hasText(ExerciseType.PUSH_UP.title))).performScrollTo().performClick()
        screen.settle()
        assertEquals(AppScreen.WORKOUT, viewModel.uiState.value.screen)
        see(ExerciseType.PUSH_UP.title)
        waitForTheCameraToFail(viewModel)

        PhoneCamera.deliver(30 + 3 * 42)
        see("3 / 10")
        assertEquals(3, viewModel.uiState.value.workout!!.lastRepRecord?.repNumber)
    }

    @Test
    fun theLitePoseModelChosenInSettingsIsTheOneTheWorkoutCameraLoads() {
        val viewModel = mondayWithCredit(ExerciseType.SQUAT, sets = 1, reps = 3)
        scenario.onActivity { viewModel.openSettings() }
        tap(MediaPipePoseModel.LITE.assetName)
        scenario.onActivity {
            viewModel.openPrimaryScreen(AppScreen.TODAY)
            viewModel.selectDay(WorkoutDay.MONDAY)
        }

        startMondayWorkout(viewModel)

        assertEquals(MediaPipePoseModel.LITE.assetName, PoseLandmarker.running().single().options.baseOptions?.modelAssetPath)
    }

    @Test
    fun armsCrossedAndHeldConfirmTheFinishedSet() {
        val viewModel = mondayWithCredit(ExerciseType.SQUAT, sets = 1, reps = 2)
        // Without the easy flow, the set's last rep waits for the set to be confirmed.
        scenario.onActivity { viewModel.updateSettings(viewModel.uiState.value.settings.copy(easyPracticeFlowEnabled = false)) }
        cameraWillSee(standing + fullSquat + fullSquat + List(30) { stickFigure(0L, elbowAngle = 30.0) })
        startMondayWorkout(viewModel)

        PhoneCamera.deliver(30 + 2 * 42)
        see("ست کامل شد؛ آن را ثبت کنید")
        assertEquals(AppScreen.WORKOUT, viewModel.uiState.value.screen)
        PhoneCamera.deliver(30)
        assertEquals(AppScreen.SUMMARY, viewModel.uiState.value.screen)
        see("${ExerciseType.SQUAT.title} · ست 1: 2")
    }

    @Test
    fun aFormRuleSwitchedOffNoLongerGivesItsCue() {
        val viewModel = mondayWithCredit(ExerciseType.SQUAT, sets = 1, reps = 3)
        cameraWillSee(standing + shallowSquat + shallowSquat)
        startMondayWorkout(viewModel)
        val cue = FormRule.SQUAT_SHALLOW_DEPTH.title

        // Down to the hold of the shallow squat: the depth cue shows, then goes once standing.
        PhoneCamera.deliver(30 + 33)
        see(cue)
        PhoneCamera.deliver(21)
        // Its switch, in the row of the exercise's form cues that scrolls sideways.
        compose.onNode(hasText(cue) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        PhoneCamera.deliver(33)
        assertEquals(1, compose.onAllNodes(hasText(cue)).fetchSemanticsNodes().size)
        assertEquals(0, viewModel.uiState.value.workout!!.repsCompleted)
    }

    @Test
    fun theBackCameraRunsTheCameraCheckAgain() {
        val viewModel = mondayWithCredit(ExerciseType.SQUAT, sets = 1, reps = 3)
        cameraWillSee(standing + fullSquat)
        startMondayWorkout(viewModel)
        PhoneCamera.deliver(30 + 42)
        see("1 / 3")
        assertFalse(viewModel.uiState.value.workout!!.isRunningCameraCheck)

        tap("استفاده از دوربین پشت")
        assertTrue(viewModel.uiState.value.workout!!.isRunningCameraCheck)
        see("استفاده از دوربین جلو")
    }

    /** CameraX binds no camera here, so the set's clip gets no frame and the recorder says so once the set ends. */
    @Test
    fun aSetIsFilmedUntilItEnds() {
        val viewModel = mondayWithCredit(ExerciseType.SQUAT, sets = 2, reps = 1)
        cameraWillSee(standing + fullSquat)
        startMondayWorkout(viewModel)
        PhoneCamera.deliver(30 + 42)
        assertTrue(viewModel.uiState.value.workout!!.restState != null)
        // The clip ends on CameraX's threads once the rest has stopped the recorder.
        val deadline = System.currentTimeMillis() + 20_000
        while (!screen.shows("ضبط ویدئو کامل نشد") && System.currentTimeMillis() < deadline) {
            runScreenEffects()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        see("ضبط ویدئو کامل نشد")
        assertTrue(ExerciseVideoStore(ApplicationProvider.getApplicationContext()).list().isEmpty())
    }

    /** No audio is heard under Robolectric: the media player plays the cues' audio (fetched from the backend) silently. */
    @Test
    fun theCoachSpeaksItsCuesWhileTheCameraChecks() {
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2_000, 0) }
        val viewModel = mondayWithCredit(ExerciseType.SQUAT, sets = 1, reps = 3)
        scenario.onActivity { viewModel.updateSettings(viewModel.uiState.value.settings.copy(wifiOnlyForAiAudio = false)) }
        tap("Start workout")

        val playing = { players.filter { it.state == ShadowMediaPlayer.State.STARTED }.map { it.dataSource } }
        repeat(50) { if (playing().isEmpty()) screen.settle(200) }
        val cues = File(ApplicationProvider.getApplicationContext<Context>().filesDir, "coach_speech").listFiles()!!
        assertTrue(playing().single() in cues.map { DataSource.toDataSource(it.absolutePath) })
    }

    @Test
    fun trackingLostPausesCountingAndSaysSo() {
        val viewModel = mondayWithCredit(ExerciseType.SQUAT, sets = 1, reps = 3)
        // One squat, then 2 s without a body in view, then the body back for another squat.
        cameraWillSee(standing + fullSquat + List(41) { null } + standing + fullSquat)
        startMondayWorkout(viewModel)

        PhoneCamera.deliver(30 + 42)
        see("1 / 3")
        PhoneCamera.deliver(41)
        see("از کادر خارج شدید")
        assertTrue(viewModel.uiState.value.workout!!.isRunningCameraCheck)
        see("1 / 3")
        // Counting goes on once the camera check has passed again.
        PhoneCamera.deliver(30 + 42)
        see("2 / 3")
    }

    /** A camera frame of [size] × [size] RGBA pixels, upright. */
    private class RgbaFrame(private val size: Int) : ImageProxy {
        private val plane = object : ImageProxy.PlaneProxy {
            override fun getRowStride(): Int = size * 4
            override fun getPixelStride(): Int = 4
            override fun getBuffer(): ByteBuffer = ByteBuffer.allocate(size * size * 4)
        }
        private var crop = Rect(0, 0, size, size)
        override fun close() = Unit
        override fun getCropRect(): Rect = crop
        override fun setCropRect(rect: Rect?) { crop = rect ?: Rect(0, 0, size, size) }
        override fun getFormat(): Int = PixelFormat.RGBA_8888
        override fun getHeight(): Int = size
        override fun getWidth(): Int = size
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(plane)
        override fun getImageInfo(): ImageInfo = ImmutableImageInfo.create(TagBundle.emptyBundle(), 0L, 0, Matrix(), 0)
        override fun getImage(): Image? = null
    }

    @Test
    fun practiceModeCountsManualReps() {
        val viewModel = viewModel()
        scenario.onActivity {
            viewModel.addExercise(WorkoutDay.MONDAY, ExerciseType.LEG_PRESS)
            viewModel.selectDay(WorkoutDay.MONDAY)
            viewModel.startPracticeMode()
        }
        assertEquals(AppScreen.PRACTICE, viewModel.uiState.value.screen)
        tap("+۱ تکرار دستی")
        tap("+۱ تکرار دستی")
        see("2 / 10")
    }
}
