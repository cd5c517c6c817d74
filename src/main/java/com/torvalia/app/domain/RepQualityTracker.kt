/*
 * Holds the fixed numbers that rep-quality scoring works from: a few shared timing and drift
 * limits, then one block per exercise with angle windows, target values, tolerances and speed
 * factors. Each value is a private compile-time constant in the companion object. Other classes
 * cannot read these values, and the class keeps no state for each instance. Blocks are grouped by
 * a name prefix for each exercise. Pairs named MIN and MAX, or BOTTOM and TOP, describe one
 * window, so an edit to one side should keep the pair in order.
 */
package com.torvalia.app.domain

/**
 * Declares the tuning constants for scoring exercise form, one group per
 * exercise, plus shared timing limits for repetitions.
 */
class RepQualityTracker {

    /**
     * As private const val entries of a companion object, these values are shared by every
     * instance. Each use is replaced by the literal value when the code is compiled. Angle and
     * ratio values are Double literals written with a decimal point, and writing 145 instead of
     * 145.0 would turn a value into an Int.
     */
    companion object {
        /**
         * Timing limits are Long milliseconds, as the L suffix and _MS names show. A 250 ms gap
         * between samples equals four samples per second, and the 120 ms endpoint pause is shorter
         * than one such gap.
         */
        private const val MAX_SAMPLE_DELTA_MS = 250L
        private const val MIN_ENDPOINT_PAUSE_MS = 120L
        /**
         * The 900 ms fast threshold is under one second, while the 120_000 ms ceiling is two
         * minutes.
         */
        private const val FAST_REP_DURATION_MS = 900L
        private const val MAX_REP_DURATION_MS = 120_000L
        /**
         * These limits are unitless Double fractions. The values 0.18 and 0.12 also appear as
         * CALF_RAISE_TARGET_HEEL_RISE and CRUNCH_HIP_TRAVEL_LIMIT, but they are separate
         * constants, so changing one does not change the other.
         */
        private const val KNEE_DRIFT_LIMIT = 0.18
        private const val HEEL_RISE_LIMIT = 0.12

        /**
         * Each window in the row block has its own tolerance. The hinge window spans 80 - 35 = 45,
         * and the elbow path window from 45 to 135 spans 90. Widening a window does not move its
         * tolerance.
         */
        private const val BENT_OVER_ROW_MIN_NEUTRAL_BACK_ANGLE = 145.0
        private const val BENT_OVER_ROW_BACK_NEUTRAL_TOLERANCE = 35.0
        private const val BENT_OVER_ROW_HINGE_MIN = 35.0
        private const val BENT_OVER_ROW_HINGE_MAX = 80.0
        private const val BENT_OVER_ROW_HINGE_TOLERANCE = 20.0
        private const val BENT_OVER_ROW_ELBOW_PATH_MIN = 45.0
        private const val BENT_OVER_ROW_ELBOW_PATH_MAX = 135.0
        private const val BENT_OVER_ROW_ELBOW_PATH_TOLERANCE = 45.0
        private const val BENT_OVER_ROW_PULL_ANGLE_TOLERANCE = 45.0
        /**
         * Elbow angles step down from the top value of 145.0 to the pull value of 95.0 and then to
         * the 80.0 target, so the target lies 15 past the pull threshold. Keep this order when
         * tuning.
         */
        private const val BENT_OVER_ROW_TOP_ELBOW_ANGLE = 145.0
        private const val BENT_OVER_ROW_PULL_ELBOW_ANGLE = 95.0
        private const val BENT_OVER_ROW_TARGET_PULL_ELBOW_ANGLE = 80.0
        private const val BENT_OVER_ROW_HIP_TRAVEL_TOLERANCE = 0.1
        private const val BENT_OVER_ROW_NECK_COMFORT = 0.35
        private const val BENT_OVER_ROW_NECK_TOLERANCE = 0.35
        private const val BENT_OVER_ROW_WRIST_OFFSET_TOLERANCE = 0.9
        /**
         * Most blocks set CONTROLLED_SPEED and FAST_SPEED_TOLERANCE to 0.9, and crunch uses 0.85.
         * Each exercise owns its own copy, so retuning one exercise leaves the others unchanged.
         */
        private const val BENT_OVER_ROW_CONTROLLED_SPEED = 0.9
        private const val BENT_OVER_ROW_FAST_SPEED_TOLERANCE = 0.9

        /**
         * Bench press uses the same 45 to 135 elbow path window as the rows and the fly, but with
         * a tighter 30.0 tolerance. Its depth, path and wrist-level values of 0.28, 0.35, 0.65 and
         * 0.18 are repeated in the incline dumbbell press block, which is a separate block.
         */
        private const val BARBELL_BENCH_PRESS_ELBOW_PATH_MIN = 45.0
        private const val BARBELL_BENCH_PRESS_ELBOW_PATH_MAX = 135.0
        private const val BARBELL_BENCH_PRESS_ELBOW_PATH_TOLERANCE = 30.0
        private const val BARBELL_BENCH_PRESS_TORSO_ANGLE_TOLERANCE = 35.0
        private const val BARBELL_BENCH_PRESS_TARGET_DEPTH_RATIO = 0.28
        private const val BARBELL_BENCH_PRESS_DEPTH_TOLERANCE = 0.35
        private const val BARBELL_BENCH_PRESS_BAR_PATH_TOLERANCE = 0.65
        private const val BARBELL_BENCH_PRESS_WRIST_LEVEL_TOLERANCE = 0.18
        private const val BARBELL_BENCH_PRESS_BOTTOM_ELBOW_ANGLE = 115.0
        private const val BARBELL_BENCH_PRESS_CONTROLLED_SPEED = 0.9
        private const val BARBELL_BENCH_PRESS_FAST_SPEED_TOLERANCE = 0.9

        /**
         * Knee angles run from a minimum of 135.0 up to a target of 165.0, a gap of 30. The
         * heel-rise target of 0.18 is more than twice the 0.08 return level.
         */
        private const val CALF_RAISE_MIN_KNEE_ANGLE = 135.0
        private const val CALF_RAISE_START_ANKLE_ANGLE = 90.0
        private const val CALF_RAISE_KNEE_TARGET_ANGLE = 165.0
        private const val CALF_RAISE_TARGET_ANKLE_RANGE = 35.0
        private const val CALF_RAISE_TORSO_LEAN_TOLERANCE = 25.0
        private const val CALF_RAISE_TARGET_HEEL_RISE = 0.18
        private const val CALF_RAISE_RETURN_HEEL_RISE = 0.08

        /**
         * The knee window from 65.0 to 155.0 spans 90. The top target of 105.0 and the floor
         * target of 165.0 are 60 apart, and each has a 25.0 tolerance, which is less than half of
         * that gap.
         */
        private const val CRUNCH_MIN_KNEE_ANGLE = 65.0
        private const val CRUNCH_MAX_KNEE_ANGLE = 155.0
        private const val CRUNCH_KNEE_TOLERANCE = 30.0
        private const val CRUNCH_TARGET_TOP_ANGLE = 105.0
        private const val CRUNCH_TOP_RANGE_TOLERANCE = 25.0
        private const val CRUNCH_FLOOR_TARGET_ANGLE = 165.0
        private const val CRUNCH_FLOOR_RETURN_TOLERANCE = 25.0
        private const val CRUNCH_HIP_TRAVEL_LIMIT = 0.12
        private const val CRUNCH_NECK_TOLERANCE = 0.4
        private const val CRUNCH_NECK_COMFORT_RATIO = 0.2
        private const val CRUNCH_CONTROLLED_SPEED = 0.85
        private const val CRUNCH_FAST_SPEED_TOLERANCE = 0.85

        /**
         * The bottom hinge flexion of 45.0 sits 10 below the 55.0 target, and the lockout comfort
         * of 10.0 is smaller than the lockout tolerance of 18.0. Stance (0.55 to 3.2) and grip
         * (0.25 to 2.8) are MIN and MAX pairs that must stay in order.
         */
        private const val DEADLIFT_MIN_NEUTRAL_BACK_ANGLE = 145.0
        private const val DEADLIFT_BOTTOM_HINGE_FLEXION = 45.0
        private const val DEADLIFT_TARGET_HINGE_FLEXION = 55.0
        private const val DEADLIFT_LOCKOUT_TOLERANCE = 18.0
        private const val DEADLIFT_LOCKOUT_COMFORT = 10.0
        private const val DEADLIFT_NECK_FORWARD_TOLERANCE = 0.35
        private const val DEADLIFT_NEUTRAL_BACK_TOLERANCE = 25.0
        private const val DEADLIFT_KNEE_PATH_TOLERANCE = 0.25
        private const val DEADLIFT_FOOT_PRESSURE_TOLERANCE = 0.2
        private const val DEADLIFT_SHOULDER_OVER_BAR_TARGET = 0.1
        private const val DEADLIFT_SHOULDER_OVER_BAR_TOLERANCE = 0.3
        private const val DEADLIFT_HIP_SHOULDER_TOLERANCE = 0.35
        private const val DEADLIFT_HIP_LEVEL_TOLERANCE = 0.12
        private const val DEADLIFT_SYMMETRY_ANGLE_TOLERANCE = 16.0
        private const val DEADLIFT_BAR_PATH_TOLERANCE = 0.35
        private const val DEADLIFT_STANCE_MIN = 0.55
        private const val DEADLIFT_STANCE_MAX = 3.2
        private const val DEADLIFT_GRIP_MIN = 0.25
        private const val DEADLIFT_GRIP_MAX = 2.8
        private const val DEADLIFT_RETURN_HIP_DROP = 0.06
        private const val DEADLIFT_CONTROLLED_SPEED = 0.9
        private const val DEADLIFT_FAST_SPEED_TOLERANCE = 0.9

        /**
         * The elbow angle moves between a bottom of 95.0 and a top of 150.0, a span of 55. The
         * shoulder-drop target and tolerance are separate from the shared drift limits above.
         */
        private const val DIPS_BOTTOM_ELBOW_ANGLE = 95.0
        private const val DIPS_TOP_ELBOW_ANGLE = 150.0
        private const val DIPS_TORSO_ANGLE_TOLERANCE = 35.0
        private const val DIPS_SHOULDER_PATH_COMFORT = 70.0
        private const val DIPS_SHOULDER_PATH_TOLERANCE = 45.0
        private const val DIPS_SHOULDER_DROP_TARGET = 0.18
        private const val DIPS_SHOULDER_DROP_TOLERANCE = 0.22
        private const val DIPS_WRIST_OFFSET_TOLERANCE = 0.9
        private const val DIPS_CONTROLLED_SPEED = 0.9
        private const val DIPS_FAST_SPEED_TOLERANCE = 0.9

        /**
         * The open reach of 1.12 is 0.28 below the 1.40 target reach, a gap smaller than the 0.45
         * range tolerance.
         */
        private const val DUMBBELL_FLY_SOFT_ELBOW_RANGE = 35.0
        private const val DUMBBELL_FLY_MIN_ELBOW_ANGLE = 110.0
        private const val DUMBBELL_FLY_ELBOW_PATH_MIN = 45.0
        private const val DUMBBELL_FLY_ELBOW_PATH_MAX = 135.0
        private const val DUMBBELL_FLY_ELBOW_PATH_TOLERANCE = 30.0
        private const val DUMBBELL_FLY_TORSO_ANGLE_TOLERANCE = 35.0
        private const val DUMBBELL_FLY_TARGET_REACH = 1.40
        private const val DUMBBELL_FLY_OPEN_REACH = 1.12
        private const val DUMBBELL_FLY_RANGE_TOLERANCE = 0.45
        private const val DUMBBELL_FLY_TARGET_PATH_HEIGHT = 0.55
        private const val DUMBBELL_FLY_PATH_HEIGHT_TOLERANCE = 0.65
        private const val DUMBBELL_FLY_PATH_TOLERANCE = 0.85
        private const val DUMBBELL_FLY_WRIST_LEVEL_TOLERANCE = 0.18
        private const val DUMBBELL_FLY_CONTROLLED_SPEED = 0.9
        private const val DUMBBELL_FLY_FAST_SPEED_TOLERANCE = 0.9

        /**
         * The upper bound of this window is named DUMBBELL_ROW_PATH_MAX, without ELBOW. It pairs
         * with DUMBBELL_ROW_ELBOW_PATH_MIN to form a 45 to 135 window, so search for both names
         * when retuning.
         */
        private const val DUMBBELL_ROW_ELBOW_PATH_MIN = 45.0
        private const val DUMBBELL_ROW_PATH_MAX = 135.0
        private const val DUMBBELL_ROW_PULL_ELBOW_ANGLE = 95.0
        private const val DUMBBELL_ROW_ELBOW_PATH_TOLERANCE = 45.0
        private const val DUMBBELL_ROW_TORSO_TOLERANCE = 30.0
        private const val DUMBBELL_ROW_TORSO_COMFORT = 60.0
        private const val DUMBBELL_ROW_PULL_ANGLE_TOLERANCE = 45.0
        private const val DUMBBELL_ROW_TARGET_PULL_ELBOW_ANGLE = 80.0
        private const val DUMBBELL_ROW_WRIST_OFFSET_TOLERANCE = 0.9
        private const val DUMBBELL_ROW_CONTROLLED_SPEED = 0.9
        private const val DUMBBELL_ROW_FAST_SPEED_TOLERANCE = 0.9

        /**
         * Face pull narrows the elbow path window to 55 to 130, a span of 75. It is the only block
         * whose wrist offset tolerance is above 1.0, at 1.2.
         */
        private const val FACE_PULL_ELBOW_PATH_MIN = 55.0
        private const val FACE_PULL_ELBOW_PATH_MAX = 130.0
        private const val FACE_PULL_ELBOW_PATH_TOLERANCE = 40.0
        private const val FACE_PULL_BOTTOM_ELBOW_ANGLE = 105.0
        private const val FACE_PULL_TOP_ELBOW_ANGLE = 145.0
        private const val FACE_PULL_TARGET_ELBOW_ANGLE = 80.0
        private const val FACE_PULL_PULL_ANGLE_TOLERANCE = 45.0
        private const val FACE_PULL_WRIST_LEVEL_TOLERANCE = 0.28
        private const val FACE_PULL_WRIST_SEPARATION_TARGET = 1.0
        private const val FACE_PULL_WRIST_SEPARATION_TOLERANCE = 0.75
        private const val FACE_PULL_WRIST_OFFSET_TOLERANCE = 1.2
        private const val FACE_PULL_FACE_DISTANCE_TARGET = 0.12
        private const val FACE_PULL_FACE_DISTANCE_TOLERANCE = 0.30
        private const val FACE_PULL_TORSO_ANGLE_TOLERANCE = 30.0
        private const val FACE_PULL_CONTROLLED_SPEED = 0.9
        private const val FACE_PULL_FAST_SPEED_TOLERANCE = 0.9

        /**
         * The top lift of 0.58 and the return lift of 0.12 are 0.46 apart. That gap is wider than
         * the 0.24 height tolerance.
         */
        private const val FRONT_RAISE_MIN_ELBOW_ANGLE = 125.0
        private const val FRONT_RAISE_ELBOW_TOLERANCE = 35.0
        private const val FRONT_RAISE_TOP_LIFT = 0.58
        private const val FRONT_RAISE_HEIGHT_TOLERANCE = 0.24
        private const val FRONT_RAISE_WRIST_OFFSET_TOLERANCE = 0.35
        private const val FRONT_RAISE_RETURN_LIFT = 0.12
        private const val FRONT_RAISE_TORSO_TOLERANCE = 30.0
        private const val FRONT_RAISE_CONTROLLED_SPEED = 0.9
        private const val FRONT_RAISE_FAST_SPEED_TOLERANCE = 0.9

        /**
         * Glute bridge and hip thrust share the hip angles 135.0 and 165.0 and the knee window of
         * 70.0 to 155.0. Their lifts differ: the bridge uses 0.12 to reach and 0.06 to return, and
         * the thrust uses 0.10 and 0.04.
         */
        private const val GLUTE_BRIDGE_MIN_HIP_ANGLE = 135.0
        private const val GLUTE_BRIDGE_TARGET_HIP_ANGLE = 165.0
        private const val GLUTE_BRIDGE_TARGET_HIP_LIFT = 0.12
        private const val GLUTE_BRIDGE_RETURN_HIP_LIFT = 0.06
        private const val GLUTE_BRIDGE_KNEE_OFFSET_TOLERANCE = 0.28
        private const val GLUTE_BRIDGE_KNEE_MIN_ANGLE = 70.0
        private const val GLUTE_BRIDGE_KNEE_MAX_ANGLE = 155.0
        private const val GLUTE_BRIDGE_KNEE_ANGLE_TOLERANCE = 25.0

        /**
         * The target elbow angle of 55.0 lies 10 below the bottom angle of 65.0. The top angle is
         * 150.0, so top minus bottom gives a span of 85.
         */
        private const val HAMMER_CURL_BOTTOM_ELBOW_ANGLE = 65.0
        private const val HAMMER_CURL_TOP_ELBOW_ANGLE = 150.0
        private const val HAMMER_CURL_RANGE_TOLERANCE = 45.0
        private const val HAMMER_CURL_TARGET_ELBOW_ANGLE = 55.0
        private const val HAMMER_CURL_ELBOW_DRIFT_TOLERANCE = 40.0
        private const val HAMMER_CURL_WRIST_OFFSET_TOLERANCE = 0.9
        private const val HAMMER_CURL_TORSO_TOLERANCE = 30.0
        private const val HAMMER_CURL_CONTROLLED_SPEED = 0.9
        private const val HAMMER_CURL_FAST_SPEED_TOLERANCE = 0.9

        /**
         * High knee and mountain climber both use 0.42 as the active threshold and 0.54 as the
         * target drive, a margin of 0.12. Their opposite-side limits differ: 0.40 here and 0.36
         * for mountain climber.
         */
        private const val HIGH_KNEE_ACTIVE_THRESHOLD = 0.42
        private const val HIGH_KNEE_TARGET_DRIVE = 0.54
        private const val HIGH_KNEE_PATH_LIMIT = 0.35
        private const val HIGH_KNEE_OPPOSITE_LIMIT = 0.40

        /**
         * The hip thrust block repeats the bridge's angle values and adds torso, hyperextension,
         * foot-pressure and speed limits that the bridge block does not have.
         */
        private const val HIP_THRUST_MIN_HIP_ANGLE = 135.0
        private const val HIP_THRUST_TARGET_HIP_ANGLE = 165.0
        private const val HIP_THRUST_TARGET_HIP_LIFT = 0.10
        private const val HIP_THRUST_RETURN_HIP_LIFT = 0.04
        private const val HIP_THRUST_KNEE_OFFSET_TOLERANCE = 0.28
        private const val HIP_THRUST_KNEE_MIN_ANGLE = 70.0
        private const val HIP_THRUST_KNEE_MAX_ANGLE = 155.0
        private const val HIP_THRUST_KNEE_ANGLE_TOLERANCE = 25.0
        private const val HIP_THRUST_TORSO_ANGLE_TOLERANCE = 25.0
        private const val HIP_THRUST_HYPEREXTENSION_TOLERANCE = 15.0
        private const val HIP_THRUST_FOOT_PRESSURE_TOLERANCE = 0.20
        private const val HIP_THRUST_CONTROLLED_SPEED = 0.9
        private const val HIP_THRUST_FAST_SPEED_TOLERANCE = 0.9

        private const val INCLINE_DUMBBELL_PRESS_BOTTOM_ELBOW_ANGLE = 120.0
        private const val INCLINE_DUMBBELL_PRESS_ELBOW_PATH_MIN = 45.0
        private const val INCLINE_DUMBBELL_PRESS_ELBOW_PATH_MAX = 135.0
        private const val INCLINE_DUMBBELL_PRESS_ELBOW_PATH_TOLERANCE = 30.0
        private const val INCLINE_DUMBBELL_PRESS_TARGET_DEPTH_RATIO = 0.28
        private const val INCLINE_DUMBBELL_PRESS_DEPTH_TOLERANCE = 0.35
        private const val INCLINE_DUMBBELL_PRESS_TORSO_ANGLE_TOLERANCE = 35.0
        private const val INCLINE_DUMBBELL_PRESS_PATH_TOLERANCE = 0.65
        private const val INCLINE_DUMBBELL_PRESS_WRIST_LEVEL_TOLERANCE = 0.18
        private const val INCLINE_DUMBBELL_PRESS_CONTROLLED_SPEED = 0.9
        private const val INCLINE_DUMBBELL_PRESS_FAST_SPEED_TOLERANCE = 0.9

        /**
         * The body-line target of 165.0 and the torso comfort of 10.0 match the plank block's
         * values. The hip travel limit of 0.12 matches PLANK_HIP_TRAVEL_LIMIT and
         * CRUNCH_HIP_TRAVEL_LIMIT.
         */
        private const val MOUNTAIN_CLIMBER_ACTIVE_THRESHOLD = 0.42
        private const val MOUNTAIN_CLIMBER_TARGET_DRIVE = 0.54
        private const val MOUNTAIN_CLIMBER_HIP_TRAVEL_LIMIT = 0.12
        private const val MOUNTAIN_CLIMBER_BODY_LINE_TARGET = 165.0
        private const val MOUNTAIN_CLIMBER_TORSO_COMFORT = 10.0
        private const val MOUNTAIN_CLIMBER_OPPOSITE_LIMIT = 0.36

        /**
         * The plank block has no speed, tolerance or timing constants of its own. Its wrist and
         * neck comfort ratios are 0.18 and 0.20.
         */
        private const val PLANK_BODY_LINE_TARGET = 165.0
        private const val PLANK_TORSO_COMFORT = 10.0
        private const val PLANK_WRIST_COMFORT_RATIO = 0.18
        private const val PLANK_NECK_COMFORT_RATIO = 0.20
        private const val PLANK_HIP_TRAVEL_LIMIT = 0.12

        /**
         * The elbow angles fall from a top of 145.0 to a bottom of 105.0 and then to the 80.0 pull
         * target. The head-clearance target of 0.10 has a tolerance of 0.20, which is twice as
         * large.
         */
        private const val PULL_UP_ELBOW_PATH_MIN = 45.0
        private const val PULL_UP_ELBOW_PATH_MAX = 130.0
        private const val PULL_UP_BOTTOM_ELBOW_ANGLE = 105.0
        private const val PULL_UP_TOP_ELBOW_ANGLE = 145.0
        private const val PULL_UP_TARGET_PULL_ELBOW_ANGLE = 80.0
        private const val PULL_UP_BODY_RISE_TARGET = 0.25
        private const val PULL_UP_HEAD_CLEARANCE_TARGET = 0.10
        private const val PULL_UP_HEAD_CLEARANCE_TOLERANCE = 0.20
        private const val PULL_UP_ELBOW_PATH_TOLERANCE = 45.0
        private const val PULL_UP_PULL_ANGLE_TOLERANCE = 45.0
        private const val PULL_UP_TORSO_ANGLE_TOLERANCE = 30.0
        private const val PULL_UP_WRIST_OFFSET_TOLERANCE = 0.9
        private const val PULL_UP_CONTROLLED_SPEED = 0.9
        private const val PULL_UP_FAST_SPEED_TOLERANCE = 0.9

        /**
         * Romanian deadlift holds only two values. Its bottom hinge flexion of 45.0 equals
         * DEADLIFT_BOTTOM_HINGE_FLEXION, and its controlled speed of 0.9 equals the one in the
         * deadlift block.
         */
        private const val ROMANIAN_DEADLIFT_BOTTOM_HINGE_FLEXION = 45.0
        private const val ROMANIAN_DEADLIFT_CONTROLLED_SPEED = 0.9
    }

}
