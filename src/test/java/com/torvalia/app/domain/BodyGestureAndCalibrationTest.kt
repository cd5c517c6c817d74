/*
 * Checks pose-based controls. A gesture recognized from landmarks fires only through the hold
 * gate, and the camera calibration tracker reports readiness only after the body has stayed
 * visible and still long enough. Both are fed stick figure frames at 50 ms steps, some of them
 * edited landmark by landmark.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ExerciseType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BodyGestureAndCalibrationTest {

    /** A front-view figure with the wrists crossed in front of the chest. */
    private fun armsCrossed(t: Long): PoseFrame {
        // Starts from the plain figure and overwrites the upper-body points at 0.99 visibility.
        // Each wrist sits past the midline at x 0.5 on the opposite side from its shoulder, at a
        // height between the shoulders and elbows.
        val base = stickFigure(t).landmarks.toMutableList()
        fun set(index: Int, x: Float, y: Float) { base[index] = PosePoint(x, y, 0f, 0.99f) }
        set(PoseLandmarkIndex.NOSE, 0.50f, 0.20f)
        set(PoseLandmarkIndex.LEFT_SHOULDER, 0.56f, 0.30f)
        set(PoseLandmarkIndex.RIGHT_SHOULDER, 0.44f, 0.30f)
        set(PoseLandmarkIndex.LEFT_ELBOW, 0.60f, 0.40f)
        set(PoseLandmarkIndex.RIGHT_ELBOW, 0.40f, 0.40f)
        set(PoseLandmarkIndex.LEFT_WRIST, 0.46f, 0.36f)
        set(PoseLandmarkIndex.RIGHT_WRIST, 0.54f, 0.36f)
        set(PoseLandmarkIndex.LEFT_HIP, 0.54f, 0.55f)
        set(PoseLandmarkIndex.RIGHT_HIP, 0.46f, 0.55f)
        return PoseFrame(base, t, 1000, 1000)
    }

    @Test
    fun crossedArmsHeldConfirmTheSet() {
        val gate = BodyGestureHoldGate()
        // Feeds 21 frames from 0 to 1,000 ms, each showing the gesture. The gate fires once for
        // the whole hold, so mapNotNull collects a single gesture.
        val fired = (0L..1_000L step 50L).mapNotNull { t -> gate.observe(BodyGestureRecognizer.recognize(armsCrossed(t)), t) }
        assertEquals(listOf(BodyGesture.ARMS_CROSSED), fired)
        // With a set waiting to be logged, crossed arms map to confirming the set.
        assertEquals(
            BodyGestureAction.CONFIRM_SET,
            fired.single().actionFor(BodyGestureContext(hasPendingSetLog = true, hasRestState = true)),
        )
        // Standing with the arms down is no gesture.
        assertNull(BodyGestureRecognizer.recognize(stickFigure(0L)))
    }

    @Test
    fun cameraCheckBecomesReadyAfterAStillHold() {
        val tracker = CameraCalibrationTracker(ExerciseType.SQUAT)
        // At 0.1 visibility the joints count as hidden, so the tracker stays in ADJUSTING_FRAME
        // and lists the joints it cannot see.
        val hidden = tracker.observe(stickFigure(0L, visibility = 0.1f))
        assertEquals(CameraCheckStage.ADJUSTING_FRAME, hidden.stage)
        assertTrue(hidden.missingJoints.isNotEmpty())

        // Twenty still frames at 50 ms steps, spanning 50 to 1,000 ms.
        val results = (1L..20L).map { tracker.observe(stickFigure(it * 50L)) }
        val ready = results.last()
        assertTrue(ready.isReady)
        // The first still frame is not yet ready, so readiness has to build over the hold.
        assertFalse(results.first().isReady)
        // The squat is checked from the front, so both sides are resolved together.
        assertEquals(BodySide.BILATERAL, ready.resolvedSide)
        assertEquals(1f, ready.progress)
    }

    @Test
    fun movingDuringTheCheckRestartsTheHold() {
        val tracker = CameraCalibrationTracker(ExerciseType.SQUAT)
        // The hold length required for a squat, read from the tracker's initial result.
        val required = CameraCalibrationResult.initial(ExerciseType.SQUAT).requiredHoldMs
        var t = 0L
        // The figure keeps squatting, so its centre keeps shifting and no hold builds up.
        val moving = (0..20).map { step ->
            t += 50L
            // The knee angle swaps between 175 and 110 degrees on each 50 ms frame.
            tracker.observe(stickFigure(t, kneeAngle = if (step % 2 == 0) 175.0 else 110.0))
        }
        assertTrue(moving.none { it.isReady })
        // Held time stays below the requirement on every frame.
        assertTrue(moving.all { it.heldMs < required })
    }
}
