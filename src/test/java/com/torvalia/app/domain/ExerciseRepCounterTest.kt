/*
 * Drives ExerciseRepCounter with synthetic side-view frames from stickFigure and checks rep
 * counts, form alerts and phase names. The move helper raises a shared clock by 50 ms per frame,
 * so timestamps keep rising across calls, and it drops any frame for which process returns null.
 * The tests cover squats, push-ups, curls, a plank hold, a hidden body followed by reset, and a
 * rule switched off through updateEnabledFormRules.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ExerciseType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExerciseRepCounterTest {
    /**
     * Shared by every move call in a test, so frames keep rising timestamps even across phases.
     * JUnit 4 creates a fresh instance for each test, so the clock starts again at 0.
     */
    private var clockMs = 0L

    /** Feeds frames 50 ms apart while [angle] moves linearly from [from] to [to]. */
    private fun ExerciseRepCounter.move(
        from: Double,
        to: Double,
        steps: Int,
        pose: (Long, Double) -> PoseFrame,
    ): List<RepCounterResult> = (0..steps).mapNotNull { step ->
        clockMs += 50
        // steps + 1 frames are emitted (0..steps), so the first frame sits exactly at from and the
        // last exactly at to. Equal from and to hold the pose still. The Int step times a Double
        // difference gives floating division: for example, 175 to 95 in 20 steps moves 4 degrees
        // per frame.
        process(pose(clockMs, from + (to - from) * step / steps))
    }

    /**
     * Leans the torso 0.4 degrees per degree of knee bend. Standing at 175 gives a 2-degree lean,
     * and the 95-degree bottom gives 34.
     */
    private fun squat(t: Long, knee: Double) = stickFigure(t, kneeAngle = knee, torsoLean = (180.0 - knee) * 0.4)

    @Test
    fun threeSquatsCountThreeRepsEachWithQuality() {
        val counter = ExerciseRepCounter(ExerciseType.SQUAT, BodySide.LEFT)
        // Three still standing frames (steps = 2) let the counter settle before the first descent.
        val results = counter.move(175.0, 175.0, 2, ::squat).toMutableList()
        repeat(3) {
            results += counter.move(175.0, 95.0, 20, ::squat)
            results += counter.move(95.0, 175.0, 20, ::squat)
        }
        val reps = results.filter { it.repCompleted }
        // Each 175→95→175 cycle must count exactly once. Every counted rep must carry squat
        // metrics and a positive duration.
        assertEquals(3, reps.size)
        reps.forEach { rep ->
            assertNotNull(rep.quality?.squatMetrics)
            assertTrue(rep.completedRepDurationMs!! > 0)
        }
        assertTrue(results.all { it.trackingValid })
        // After the last rise the counter must be back in READY, compared by the enum's name.
        assertEquals(RepPhase.READY.name, results.last().phase)
    }

    @Test
    fun shallowSquatGivesDepthCueAndNoRep() {
        val counter = ExerciseRepCounter(ExerciseType.SQUAT, BodySide.LEFT)
        // The descent stops at 128 degrees and holds there for 13 frames before rising. The test
        // expects no rep, at least one frame with an alarmed SQUAT_SHALLOW_DEPTH alert, and that
        // rule's title as feedback on some frame.
        val results = counter.move(175.0, 175.0, 2, ::squat) +
            counter.move(175.0, 128.0, 12, ::squat) +
            counter.move(128.0, 128.0, 12, ::squat) +
            counter.move(128.0, 175.0, 12, ::squat)
        assertTrue(results.none { it.repCompleted })
        assertTrue(results.any { result -> result.alarmedFormAlerts.any { it.rule == FormRule.SQUAT_SHALLOW_DEPTH } })
        assertTrue(results.any { it.feedback == FormRule.SQUAT_SHALLOW_DEPTH.title })
    }

    @Test
    fun pushUpsCount() {
        val counter = ExerciseRepCounter(ExerciseType.PUSH_UP, null)
        // A 72-degree tilt leans the body toward horizontal, and a 72-degree arm angle turned by
        // the same tilt points the upper arm straight down. Only the elbow angle changes from
        // frame to frame.
        val pose = { t: Long, elbow: Double -> stickFigure(t, tilt = 72.0, armFromDown = 72.0, elbowAngle = elbow) }
        val results = counter.move(170.0, 170.0, 2, pose).toMutableList()
        repeat(2) {
            results += counter.move(170.0, 90.0, 16, pose)
            results += counter.move(90.0, 170.0, 16, pose)
        }
        // Two 170→90→170 cycles must give exactly two reps with push-up metrics. The straight body
        // must never raise the body-line rule.
        assertEquals(2, results.count { it.repCompleted && it.quality?.pushUpMetrics != null })
        assertTrue(results.none { result -> result.formAlerts.any { it.rule == FormRule.PUSH_UP_BODY_LINE } })
    }

    @Test
    fun bicepCurlsCountAndSwingIsFlagged() {
        val counter = ExerciseRepCounter(ExerciseType.BICEP_CURL, null)
        val strict = { t: Long, elbow: Double -> stickFigure(t, elbowAngle = elbow) }
        // Uses the same elbow path as strict, but the -35 lean tips the torso backward, away from
        // the +x direction the figure faces.
        val swinging = { t: Long, elbow: Double -> stickFigure(t, elbowAngle = elbow, torsoLean = -35.0) }
        val results = counter.move(170.0, 170.0, 2, strict).toMutableList()
        repeat(2) {
            results += counter.move(170.0, 50.0, 16, strict)
            results += counter.move(50.0, 170.0, 16, strict)
        }
        assertEquals(2, results.count { it.repCompleted && it.quality?.bicepCurlMetrics != null })
        // Strict curls with no lean must raise no form alert on any frame.
        assertTrue(results.none { it.formAlerts.isNotEmpty() })

        // Continues on the same counter after the strict reps. Only the last of the 9 frames of
        // this half curl is checked for the swing rule.
        val swing = counter.move(170.0, 100.0, 8, swinging)
        assertTrue(swing.last().formAlerts.any { it.rule == FormRule.BICEP_CURL_TORSO_SWING })
    }

    @Test
    fun plankHoldFlagsSaggingHipsAndNeverCountsReps() {
        val counter = ExerciseRepCounter(ExerciseType.PLANK_HOLD, null)
        // The plank poses ignore the angle argument. straight has no hipAngle, so the torso lean
        // stays 0 and the body stays in one line.
        val straight = { t: Long, _: Double -> stickFigure(t, tilt = 72.0, armFromDown = 72.0) }
        val sagging = { t: Long, hip: Double -> stickFigure(t, tilt = 72.0, armFromDown = 72.0, hipAngle = hip) }
        val held = counter.move(0.0, 0.0, 20, straight)
        assertTrue(held.all { it.trackingValid && !it.repCompleted && it.formAlerts.isEmpty() })
        assertEquals(RepPhase.READY.name, held.last().phase)

        // A hipAngle of 140 with the default 180 knee gives a lean of 180 − 140 = 40 degrees,
        // which breaks the line on all 11 frames.
        val sag = counter.move(140.0, 140.0, 10, sagging)
        assertTrue(sag.none { it.repCompleted })
        assertTrue(sag.all { result -> result.formAlerts.any { it.rule == FormRule.PLANK_BODY_LINE } })
        // The tone sounds once the line has been off for the monitor's hold, then waits to repeat.
        assertEquals(1, sag.count { result -> result.alarmedFormAlerts.any { it.rule == FormRule.PLANK_BODY_LINE } })
    }

    @Test
    fun hiddenBodyIsUntrackedAndResetSeeksStartAgain() {
        val counter = ExerciseRepCounter(ExerciseType.SQUAT, BodySide.LEFT)
        counter.move(175.0, 175.0, 2, ::squat)
        // Visibility 0.1 on every landmark hides the body. The frame is timed 50 ms after the last
        // one, so it is still processed and comes back untracked rather than skipped.
        val hidden = counter.process(stickFigure(clockMs + 50, visibility = 0.1f))!!
        assertFalse(hidden.trackingValid)
        assertFalse(hidden.repCompleted)
        // A frame that is not newer than the last tracked one is skipped.
        assertEquals(null, counter.process(squat(clockMs, 175.0)))

        // reset clears the counter's progress, while clockMs keeps rising. A bent 120-degree knee
        // afterwards leaves the counter looking for a standing start.
        counter.reset()
        val afterReset = counter.move(120.0, 120.0, 1, ::squat)
        assertEquals(RepPhase.SEEKING_START.name, afterReset.last().phase)
    }

    @Test
    fun disabledRuleIsNotReported() {
        val counter = ExerciseRepCounter(ExerciseType.SQUAT, BodySide.LEFT)
        // Enables every squat rule except shallow depth, then repeats a descent to 128 degrees
        // like the one that raised it in the shallow-squat test.
        counter.updateEnabledFormRules(FormRuleCatalog.rulesFor(ExerciseType.SQUAT).toSet() - FormRule.SQUAT_SHALLOW_DEPTH)
        val results = counter.move(175.0, 175.0, 2, ::squat) + counter.move(175.0, 128.0, 20, ::squat)
        assertTrue(results.none { result -> result.formAlerts.any { it.rule == FormRule.SQUAT_SHALLOW_DEPTH } })
    }
}
