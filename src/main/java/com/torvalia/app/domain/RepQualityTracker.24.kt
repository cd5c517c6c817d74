/*
 * Answers, for one exercise fixed at construction, which kind of movement is being tracked, and
 * defines Profile, the per-exercise shape used to judge a rep. Each predicate compares the stored
 * exercise with one or two ExerciseType constants, so its answer never changes for the tracker's
 * life. Profile pairs an expected low/high range with functions over a RepSample: a motion value,
 * bottom and top phase checks and a symmetry value, plus a flag for held exercises, which defaults
 * to false.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ExerciseType

/**
 * The exercise is private and immutable, so one tracker serves a single exercise, and a different
 * exercise needs a new tracker.
 */
class RepQualityTracker(private val exercise: ExerciseType) {

    /**
     * Matches both SQUAT and SUMO_SQUAT, so either variant takes the same squat checks.
     */
    private fun isSquat() =
        exercise == ExerciseType.SQUAT || exercise == ExerciseType.SUMO_SQUAT

    private fun isReverseLunge() = exercise == ExerciseType.REVERSE_LUNGE

    private fun isStepUp() = exercise == ExerciseType.STEP_UP

    private fun isChestPress() = exercise == ExerciseType.CHEST_PRESS

    private fun isBarbellBenchPress() = exercise == ExerciseType.BENCH_PRESS

    /**
     * Also true for INCLINE_PUSH_UP, which isInclinePushUp matches alone, so an incline push-up
     * passes both checks.
     */
    private fun isPushUp() =
        exercise == ExerciseType.PUSH_UP || exercise == ExerciseType.INCLINE_PUSH_UP

    /**
     * Narrower than isPushUp: only the incline variant, such as for checks that differ from a flat
     * push-up.
     */
    private fun isInclinePushUp() = exercise == ExerciseType.INCLINE_PUSH_UP

    private fun isShoulderPress() = exercise == ExerciseType.SHOULDER_PRESS

    private fun isBicepCurl() = exercise == ExerciseType.BICEP_CURL

    private fun isHammerCurl() = exercise == ExerciseType.HAMMER_CURL

    private fun isLateralRaise() = exercise == ExerciseType.LATERAL_RAISE

    private fun isFrontRaise() = exercise == ExerciseType.FRONT_RAISE

    private fun isJumpingJack() = exercise == ExerciseType.JUMPING_JACK

    private fun isHighKnees() = exercise == ExerciseType.HIGH_KNEES

    private fun isMountainClimber() = exercise == ExerciseType.MOUNTAIN_CLIMBER

    private fun isSitUp() = exercise == ExerciseType.SIT_UP

    private fun isCrunch() = exercise == ExerciseType.CRUNCH

    private fun isPlankHold() = exercise == ExerciseType.PLANK_HOLD

    private fun isWallSit() = exercise == ExerciseType.WALL_SIT

    private fun isCalfRaise() = exercise == ExerciseType.CALF_RAISE

    private fun isGluteBridge() = exercise == ExerciseType.GLUTE_BRIDGE

    private fun isHipThrust() = exercise == ExerciseType.HIP_THRUST

    private fun isDeadlift() = exercise == ExerciseType.DEADLIFT

    private fun isRomanianDeadlift() = exercise == ExerciseType.ROMANIAN_DEADLIFT

    private fun isInclineDumbbellPress() = exercise == ExerciseType.INCLINE_DUMBBELL_PRESS

    private fun isDumbbellFly() = exercise == ExerciseType.DUMBBELL_FLY

    private fun isTricepPushdown() = exercise == ExerciseType.TRICEP_PUSHDOWN

    private fun isDips() = exercise == ExerciseType.DIPS

    private fun isDumbbellRow() = exercise == ExerciseType.DUMBBELL_ROW

    private fun isBentOverRow() = exercise == ExerciseType.BENT_OVER_ROW

    private fun isPullUp() = exercise == ExerciseType.PULL_UP

    private fun isFacePull() = exercise == ExerciseType.FACE_PULL

    /**
     * An exercise's expected motion range, the checks for its bottom and top phase,
     * its symmetry measure, and whether it is held rather than repeated.
     */
    private data class Profile(
        /** Expected motion range. */
        val expectedLow: Double,
        val expectedHigh: Double,
        val motion: (RepSample) -> Double,
        val bottom: (RepSample) -> Boolean,
        val top: (RepSample) -> Boolean,
        val symmetry: (RepSample) -> Double,
        val isometric: Boolean = false,
    ) {
        /**
         * Has no members; it still gives Profile.Companion a place for extension functions.
         */
        companion object
    }

    private companion object
}
