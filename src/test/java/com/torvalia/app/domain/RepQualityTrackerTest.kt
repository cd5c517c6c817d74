/*
 * Tests RepQualityTracker with RepSample values built from stickFigure squats. start opens a rep,
 * observe adds samples, and complete closes the rep with its duration in milliseconds. complete
 * returns a quality result, or null when the rep is rejected or was never started. A result
 * carries range of motion, a consistency score against the previous rep and an improvement cue.
 * resetAll clears the previous-rep history.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ExerciseType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepQualityTrackerTest {
    /**
     * Uses the same 0.4-degree-per-degree torso lean as the squat frames in the counter tests,
     * read from the left side.
     */
    private fun squatSample(t: Long, knee: Double) =
        RepSample.from(stickFigure(t, kneeAngle = knee, torsoLean = (180.0 - knee) * 0.4), ExerciseType.SQUAT, BodySide.LEFT)

    private fun RepQualityTracker.rep(startMs: Long, bottomKnee: Double) {
        start(squatSample(startMs, 170.0))
        // Each rep runs 170 → 140 → bottom → 140 → 170, with samples 200 ms apart from +200 to
        // +800 ms after start.
        listOf(140.0, bottomKnee, 140.0, 170.0).forEachIndexed { i, knee -> observe(squatSample(startMs + 200L * (i + 1), knee)) }
    }

    @Test
    fun consistencyComparesWithThePreviousRepUntilResetAll() {
        val tracker = RepQualityTracker(ExerciseType.SQUAT)
        tracker.rep(0L, 100.0)
        // The first rep has no previous rep to compare with, so consistency is null.
        assertNull(tracker.complete(1_000L)!!.consistencyPercent)
        tracker.rep(2_000L, 100.0)
        val second = tracker.complete(1_000L)!!
        // Two reps with the same 100-degree bottom score 100 percent.
        assertEquals(100, second.consistencyPercent)

        tracker.resetAll()
        tracker.rep(4_000L, 100.0)
        assertNull(tracker.complete(1_000L)!!.consistencyPercent)
    }

    @Test
    fun completeRejectsRepsOutsideTheDurationWindowOrWithoutStart() {
        val tracker = RepQualityTracker(ExerciseType.SQUAT)
        // Completing before any start returns null.
        assertNull(tracker.complete(1_000L))
        tracker.rep(0L, 100.0)
        // A duration of 120,001 ms falls outside the accepted window, so the rep is rejected.
        assertNull(tracker.complete(120_001L))
        // The rejected rep was cleared, so completing again needs a new start.
        assertNull(tracker.complete(1_000L))
    }

    @Test
    fun aFormCueReplacesTheComputedCueAndDeeperRepsScoreMoreRange() {
        val tracker = RepQualityTracker(ExerciseType.SQUAT)
        tracker.rep(0L, 135.0)
        // A form message passed to complete becomes the improvement cue in place of the computed
        // one.
        val shallow = tracker.complete(1_000L, FormRule.SQUAT_SHALLOW_DEPTH.message)!!
        assertEquals(FormRule.SQUAT_SHALLOW_DEPTH.message, shallow.improvementCue)
        tracker.rep(2_000L, 100.0)
        val deep = tracker.complete(1_000L)!!
        // A 100-degree bottom travels farther from 170 than a 135-degree one, so it scores more
        // range.
        assertTrue(deep.rangeOfMotionPercent > shallow.rangeOfMotionPercent)
    }

    @Test
    fun sampleAnglesFollowTheFigure() {
        val squat = squatSample(0L, 120.0)
        assertEquals(120.0, squat.primaryAngle, 0.01)
        // Knee 120 gives a torso lean of (180 − 120) × 0.4 = 24. The secondary angle is the knee
        // angle minus that lean, and the torso angle is the lean itself.
        assertEquals(120.0 - 24.0, squat.secondaryAngle, 0.01)
        assertEquals(24.0, squat.torsoAngle, 0.01)
        val curl = RepSample.from(stickFigure(0L, elbowAngle = 70.0), ExerciseType.BICEP_CURL, null)
        assertEquals(70.0, curl.primaryAngle, 0.01)
        // For a curl the primary angle is the elbow angle, and with a single sample the minimum
        // elbow angle equals it.
        assertEquals(70.0, curl.minimumElbowAngle, 0.01)
    }
}
