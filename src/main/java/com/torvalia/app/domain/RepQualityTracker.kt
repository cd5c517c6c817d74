/*
 * Holds the fixed numbers that rep-quality scoring works from: a few shared timing and drift
 * limits, then one block per exercise with angle windows, target values, tolerances and speed
 * factors. Each value is a private compile-time constant in the companion object. Other classes
 * cannot read these values, and the class keeps no state for each instance. Blocks are grouped by
 * a name prefix for each exercise. Pairs named MIN and MAX, or BOTTOM and TOP, describe one
 * window, so an edit to one side should keep the pair in order.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.BarbellBenchPressQualityMetrics
import com.torvalia.app.model.BentOverRowQualityMetrics
import com.torvalia.app.model.BicepCurlQualityMetrics
import com.torvalia.app.model.CalfRaiseQualityMetrics
import com.torvalia.app.model.ChestPressQualityMetrics
import com.torvalia.app.model.CrunchQualityMetrics
import com.torvalia.app.model.DeadliftQualityMetrics
import com.torvalia.app.model.DipsQualityMetrics
import com.torvalia.app.model.DumbbellFlyQualityMetrics
import com.torvalia.app.model.DumbbellRowQualityMetrics
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.FacePullQualityMetrics
import com.torvalia.app.model.FrontRaiseQualityMetrics
import com.torvalia.app.model.GluteBridgeQualityMetrics
import com.torvalia.app.model.GoodMorningQualityMetrics
import com.torvalia.app.model.HammerCurlQualityMetrics
import com.torvalia.app.model.HighKneesQualityMetrics
import com.torvalia.app.model.HipThrustQualityMetrics
import com.torvalia.app.model.InclineDumbbellPressQualityMetrics
import com.torvalia.app.model.InclinePushUpQualityMetrics
import com.torvalia.app.model.JumpingJackQualityMetrics
import com.torvalia.app.model.LateralRaiseQualityMetrics
import com.torvalia.app.model.MountainClimberQualityMetrics
import com.torvalia.app.model.PlankQualityMetrics
import com.torvalia.app.model.PullUpQualityMetrics
import com.torvalia.app.model.PushUpQualityMetrics
import com.torvalia.app.model.RepQuality
import com.torvalia.app.model.ReverseLungeQualityMetrics
import com.torvalia.app.model.RomanianDeadliftQualityMetrics
import com.torvalia.app.model.ShoulderPressQualityMetrics
import com.torvalia.app.model.SitUpQualityMetrics
import com.torvalia.app.model.SquatQualityMetrics
import com.torvalia.app.model.StepUpQualityMetrics
import com.torvalia.app.model.TricepPushdownQualityMetrics
import com.torvalia.app.model.WallSitQualityMetrics
import kotlin.collections.listOfNotNull
import kotlin.collections.minOrNull
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/*
 * Holds the running state used to judge the quality of repetitions for one exercise. A tracker is
 * built for a single ExerciseType and Profile, and both stay fixed for the object's lifetime.
 * Every other member is a private var that starts at zero, false, null or empty. The fields fall
 * into groups named after exercises. Each group mixes running extremes, sums paired with sample
 * counts, reference values captured at the start or top of a movement, a nullable working-side
 * label, and phase flags. Shared pause, timing and activity fields sit alongside them, and a few
 * exercises keep their target and tolerance numbers as private compile-time constants in the
 * companion object.
 */
/**
 * Declares the tuning constants for scoring exercise form, one group per
 * exercise, plus shared timing limits for repetitions.
 */
internal class RepQualityTracker(
    private val exercise: ExerciseType,
    private val profile: Profile,
) {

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
        /**
         * Romanian deadlift limits are split into targets and tolerances. The knee movement target
         * of 0.45 and its tolerance of 0.3 are separate constants and can be tuned independently.
         */
        const val ROMANIAN_DEADLIFT_MIN_NEUTRAL_BACK_ANGLE = 145.0
        const val ROMANIAN_DEADLIFT_TARGET_HINGE_FLEXION = 55.0
        const val ROMANIAN_DEADLIFT_HIP_LEVEL_TOLERANCE = 0.12
        const val ROMANIAN_DEADLIFT_HIP_SHIFT_TOLERANCE = 0.55
        const val ROMANIAN_DEADLIFT_KNEE_MOVEMENT_TARGET = 0.45
        const val ROMANIAN_DEADLIFT_KNEE_MOVEMENT_TOLERANCE = 0.3
        const val ROMANIAN_DEADLIFT_NECK_FORWARD_TOLERANCE = 0.35
        const val ROMANIAN_DEADLIFT_NEUTRAL_BACK_TOLERANCE = 25.0
        const val ROMANIAN_DEADLIFT_WEIGHT_PATH_TOLERANCE = 0.35
        const val ROMANIAN_DEADLIFT_FOOT_PRESSURE_TOLERANCE = 0.2
        const val ROMANIAN_DEADLIFT_SYMMETRY_ANGLE_TOLERANCE = 16.0
        const val ROMANIAN_DEADLIFT_FAST_SPEED_TOLERANCE = 0.9
        const val ROMANIAN_DEADLIFT_RETURN_HINGE_FLEXION = 20.0
        /**
         * For the tricep pushdown, TARGET_EXTENSION_ANGLE 175.0 equals MIN_EXTENSION_ANGLE 155.0
         * plus EXTENSION_RANGE 20.0. Changing any one of these three without the others breaks
         * that relation.
         */
        const val TRICEP_PUSHDOWN_MIN_EXTENSION_ANGLE = 155.0
        const val TRICEP_PUSHDOWN_TARGET_EXTENSION_ANGLE = 175.0
        const val TRICEP_PUSHDOWN_BOTTOM_ELBOW_ANGLE = 110.0
        const val TRICEP_PUSHDOWN_EXTENSION_RANGE = 20.0
        const val TRICEP_PUSHDOWN_TORSO_ANGLE_TOLERANCE = 35.0
        const val TRICEP_PUSHDOWN_HYPEREXTENSION_TOLERANCE = 20.0
        const val TRICEP_PUSHDOWN_TARGET_WRIST_DROP = 0.55
        const val TRICEP_PUSHDOWN_WRIST_DROP_TOLERANCE = 0.6
        const val TRICEP_PUSHDOWN_WRIST_OFFSET_TOLERANCE = 0.9
        const val TRICEP_PUSHDOWN_ELBOW_PATH_TOLERANCE = 45.0
        /**
         * The controlled speed and the fast speed tolerance are both 0.9 but are separate
         * constants, so one can change without the other.
         */
        const val TRICEP_PUSHDOWN_CONTROLLED_SPEED = 0.9
        const val TRICEP_PUSHDOWN_FAST_SPEED_TOLERANCE = 0.9
        /**
         * The wall sit knee and hip share a target value of 90.0 but have different tolerances,
         * 25.0 and 35.0, which is why each has its own pair of constants.
         */
        const val WALL_SIT_KNEE_TARGET_ANGLE = 90.0
        const val WALL_SIT_KNEE_ANGLE_TOLERANCE = 25.0
        const val WALL_SIT_HIP_TARGET_ANGLE = 90.0
        const val WALL_SIT_HIP_ANGLE_TOLERANCE = 35.0
        const val WALL_SIT_TORSO_LEAN_TOLERANCE = 28.0
        const val WALL_SIT_HIP_TRAVEL_LIMIT = 0.12
        const val WALL_SIT_KNEE_ANKLE_OFFSET_TOLERANCE = 0.7
        const val SIT_UP_NECK_COMFORT_RATIO = 0.2
        const val SIT_UP_TARGET_TOP_ANGLE = 100.0
        const val SIT_UP_FLOOR_TARGET_ANGLE = 165.0
        /**
         * The sit-up hip travel limit has the same 0.12 value as WALL_SIT_HIP_TRAVEL_LIMIT but is
         * a separate constant, so editing one does not affect the other.
         */
        const val SIT_UP_HIP_TRAVEL_LIMIT = 0.12
    }

    /**
     * Resolved once during construction from the exercise; the profile cannot drift away from the
     * exercise later.
     */
    constructor(exercise: ExerciseType) : this(exercise, Profile.forExercise(exercise))
    /**
     * Averaged by complete into the symmetry score; an empty list yields a null score rather than
     * zero.
     */
    private val symmetrySamples = mutableListOf<Double>()
    /**
     * Gate for the current rep: set by start, and while false observe ignores samples and complete
     * returns null.
     */
    private var active = false
    /**
     * Whether the last accepted sample was at the bottom or top; pause time is only added when two
     * samples in a row are both in that position.
     */
    private var previousBottom = false
    private var previousTop = false
    /**
     * Sums of the capped gaps between consecutive samples that share a held position.
     */
    private var bottomPauseMs = 0L
    private var topPauseMs = 0L
    /**
     * Timestamp of the last accepted sample, which observe uses to measure the gap to the next
     * one.
     */
    private var lastTimestampMs: Long? = null
    /**
     * Duration and range of the last completed rep, written by complete and cleared only by
     * resetAll, so the first rep after resetAll has no consistency score.
     */
    private var previousDurationMs: Long? = null
    private var previousRangePercent: Int? = null
    /**
     * Working side names captured in start; most store null when the sample side is null or
     * BILATERAL, so only a one-sided rep records a side.
     */
    private var barbellBenchPressWorkingSide: String? = null
    private var bentOverRowWorkingSide: String? = null
    private var bicepCurlWorkingSide: String? = null
    private var calfWorkingSide: String? = null
    private var chestPressWorkingSide: String? = null
    private var crunchWorkingSide: String? = null
    private var deadliftWorkingSide: String? = null
    private var dipsWorkingSide: String? = null
    private var dumbbellFlyWorkingSide: String? = null
    private var dumbbellRowWorkingSide: String? = null
    private var facePullWorkingSide: String? = null
    private var frontRaiseWorkingSide: String? = null
    private var gluteBridgeWorkingSide: String? = null
    private var hammerCurlWorkingSide: String? = null
    private var hipThrustWorkingSide: String? = null
    private var inclineDumbbellPressWorkingSide: String? = null
    private var inclinePushUpWorkingSide: String? = null
    private var plankWorkingSide: String? = null
    private var pullUpWorkingSide: String? = null
    private var pushUpWorkingSide: String? = null
    private var romanianDeadliftWorkingSide: String? = null
    private var shoulderPressWorkingSide: String? = null
    private var sitUpWorkingSide: String? = null
    private var stepUpWorkingSide: String? = null
    private var tricepPushdownWorkingSide: String? = null
    private var wallSitWorkingSide: String? = null
    /**
     * Baselines captured from the first sample of a rep, for use by the exercise metric helpers
     * when complete runs.
     */
    private var squatTopHipY = 0.0
    private var squatTopTorsoLength = 0.0
    private var squatTopLeftFootRatio = 0.0
    private var squatTopRightFootRatio = 0.0
    private var romanianDeadliftStartTorsoLength = 0.0
    private var deadliftStartHipY = 0.0
    private var deadliftStartTorsoLength = 0.0
    private var reverseLungeTopLeftFootRatio = 0.0
    private var reverseLungeTopRightFootRatio = 0.0
    private var stepUpTopHipY = 0.0
    private var stepUpTopTorsoLength = 0.0
    private var stepUpTopFootRatio = 0.0
    private var dipsStartShoulderY = 0.0
    private var dipsStartTorsoLength = 0.0
    private var bentOverRowStartHipY = 0.0
    private var bentOverRowStartTorsoLength = 0.0
    private var pullUpStartShoulderY = 0.0
    private var pullUpStartTorsoLength = 0.0
    private var jumpingJackStartHipY = 0.0
    private var jumpingJackStartTorsoLength = 0.0
    private var highKneesStartHipY = 0.0
    private var highKneesStartTorsoLength = 0.0
    private var mountainClimberStartHipY = 0.0
    private var mountainClimberStartTorsoLength = 0.0
    private var sitUpStartHipY = 0.0
    private var sitUpStartTorsoLength = 0.0
    private var crunchStartHipY = 0.0
    private var crunchStartTorsoLength = 0.0
    private var plankStartHipY = 0.0
    private var plankStartTorsoLength = 0.0
    private var wallSitStartHipY = 0.0
    private var wallSitStartTorsoLength = 0.0
    private var calfStartHeelToeRatio = 0.0
    private var gluteBridgeStartHipY = 0.0
    private var gluteBridgeStartTorsoLength = 0.0
    private var hipThrustStartHipY = 0.0
    private var hipThrustStartTorsoLength = 0.0

    /*
     * Scores one exercise repetition at a time from a stream of pose samples. A rep opens with start,
     * which clears per-rep state, takes baselines such as hip height, torso length, foot ratios and
     * the working side from the first sample for the exercise in use, and records that sample. observe
     * then records each later valid sample and adds up the time held at the bottom and top positions
     * that the profile detects. complete turns the collected data into a RepQuality with range, pause,
     * symmetry, consistency, a cue and per-exercise metrics. It then clears per-rep state but keeps
     * the rep's duration and range so the next rep can be compared with it; resetAll drops that
     * history too.
     */
    fun start(sample: RepSample) {
        // Clearing first keeps values from a rep that was started but never completed from leaking
        // into this one.
        resetCurrent()
        active = true
        if (isSquat()) {
            squatTopHipY = sample.hipY
            squatTopTorsoLength = sample.torsoLength
            squatTopLeftFootRatio = sample.leftHeelToeHeightRatio
            squatTopRightFootRatio = sample.rightHeelToeHeightRatio
        }
        if (isReverseLunge()) {
            reverseLungeTopLeftFootRatio = sample.leftHeelToeHeightRatio
            reverseLungeTopRightFootRatio = sample.rightHeelToeHeightRatio
        }
        if (isStepUp()) {
            stepUpTopHipY = sample.hipY
            stepUpTopTorsoLength = sample.torsoLength
            stepUpTopFootRatio = workingStepUpFootRatio(sample)
            // takeIf turns BILATERAL into null, so a two-sided step-up stores no side.
            stepUpWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isChestPress()) {
            chestPressWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isBarbellBenchPress()) {
            barbellBenchPressWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isInclineDumbbellPress()) {
            inclineDumbbellPressWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isDumbbellFly()) {
            dumbbellFlyWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isTricepPushdown()) {
            tricepPushdownWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isDips()) {
            dipsWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
            dipsStartShoulderY = sample.shoulderY
            dipsStartTorsoLength = sample.torsoLength
        }
        if (isDumbbellRow()) {
            dumbbellRowWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isBentOverRow()) {
            bentOverRowWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
            bentOverRowStartHipY = sample.hipY
            bentOverRowStartTorsoLength = sample.torsoLength
        }
        if (isPullUp()) {
            pullUpWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
            pullUpStartShoulderY = sample.shoulderY
            pullUpStartTorsoLength = sample.torsoLength
        }
        if (isFacePull()) {
            facePullWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isPushUp()) {
            pushUpWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isInclinePushUp()) {
            inclinePushUpWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isShoulderPress()) {
            shoulderPressWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isBicepCurl()) {
            bicepCurlWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isHammerCurl()) {
            hammerCurlWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isFrontRaise()) {
            // Unlike most exercises, front raise keeps the BILATERAL name instead of dropping it.
            frontRaiseWorkingSide = sample.side?.name
        }
        if (isJumpingJack()) {
            jumpingJackStartHipY = sample.hipY
            jumpingJackStartTorsoLength = sample.torsoLength
        }
        if (isHighKnees()) {
            highKneesStartHipY = sample.hipY
            highKneesStartTorsoLength = sample.torsoLength
        }
        if (isMountainClimber()) {
            mountainClimberStartHipY = sample.hipY
            mountainClimberStartTorsoLength = sample.torsoLength
        }
        if (isSitUp()) {
            sitUpStartHipY = sample.hipY
            sitUpStartTorsoLength = sample.torsoLength
            sitUpWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isCrunch()) {
            crunchStartHipY = sample.hipY
            crunchStartTorsoLength = sample.torsoLength
            crunchWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isPlankHold()) {
            plankStartHipY = sample.hipY
            plankStartTorsoLength = sample.torsoLength
            plankWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isWallSit()) {
            wallSitStartHipY = sample.hipY
            wallSitStartTorsoLength = sample.torsoLength
            wallSitWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isGluteBridge()) {
            gluteBridgeStartHipY = sample.hipY
            gluteBridgeStartTorsoLength = sample.torsoLength
            gluteBridgeWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isHipThrust()) {
            hipThrustStartHipY = sample.hipY
            hipThrustStartTorsoLength = sample.torsoLength
            hipThrustWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isDeadlift()) {
            deadliftStartHipY = sample.hipY
            deadliftStartTorsoLength = sample.torsoLength
            // Deadlift and Romanian deadlift also keep BILATERAL, so their side is null only when
            // the sample has no side.
            deadliftWorkingSide = sample.side?.name
        }
        if (isRomanianDeadlift()) {
            romanianDeadliftStartTorsoLength = sample.torsoLength
            romanianDeadliftWorkingSide = sample.side?.name
        }
        if (isCalfRaise()) {
            calfStartHeelToeRatio = sample.heelToeHeightRatio
            calfWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        // Unlike observe, start does not check sample.valid, so the first sample is always
        // recorded and sets the baselines.
        record(sample)
        // Seeding these flags from the first sample means a hold that begins on it starts adding
        // time from the second sample.
        previousBottom = profile.bottom(sample)
        previousTop = profile.top(sample)
        lastTimestampMs = sample.timestampMs
    }

    /**
     * While a rep is running, records each valid sample and adds up the time spent holding
     * the bottom and top positions; each gap between samples counts for at most 250 ms.
     */
    fun observe(sample: RepSample) {
        // Invalid samples are skipped without updating lastTimestampMs, so the next valid sample's
        // gap spans them, subject to the cap.
        if (!active || !sample.valid) return
        // Example: timestamps 1000 then 1100 give 100; 1000 then 1600 give 250; a timestamp going
        // backwards gives 0. A gap can never add more than 250 ms, even across a long dropout.
        val delta = lastTimestampMs?.let { (sample.timestampMs - it).coerceIn(0L, MAX_SAMPLE_DELTA_MS) } ?: 0L
        val bottom = profile.bottom(sample)
        val top = profile.top(sample)
        // Example: three bottom samples at 0, 100 and 200 ms add 100 twice for 200 ms; a
        // non-bottom sample between them breaks the run.
        if (previousBottom && bottom) bottomPauseMs += delta
        if (previousTop && top) topPauseMs += delta
        record(sample)
        previousBottom = bottom
        previousTop = top
        lastTimestampMs = sample.timestampMs
    }

    /**
     * Returns null and discards the rep when no rep is active or durationMs falls outside 1 to
     * 120000; in that case the previous duration and range are left as they were.
     */
    fun complete(
        durationMs: Long,
        formCue: String? = null,
    ): RepQuality? {
        if (!active || durationMs !in 1L..MAX_REP_DURATION_MS) {
            resetCurrent()
            return null
        }
        val rangePercent = normalizedRangePercent()
        // Example: samples 80.4 and 90.0 average 85.2, which rounds to 85 and is clamped to
        // 0..100.
        val symmetryScore = symmetrySamples
            .takeIf { it.isNotEmpty() }
            ?.average()
            ?.roundToInt()
            ?.coerceIn(0, 100)
        // Null when there is no previous rep. Otherwise duration consistency weighs 60% and range
        // consistency 40%; a missing previous range counts as 100. Example: 90 and 80 give 54 + 32
        // = 86.
        val consistencyScore = previousDurationMs?.let { previousDuration ->
            val durationScore = consistency(previousDuration.toDouble(), durationMs.toDouble())
            val rangeScore = previousRangePercent?.let { consistency(it.toDouble(), rangePercent.toDouble()) } ?: 100.0
            (durationScore * 0.6 + rangeScore * 0.4).roundToInt().coerceIn(0, 100)
        }
        // Each metric set is computed once, so improvementCue and the stored RepQuality see the
        // same values.
        val squat = squatMetrics()
        val goodMorning = goodMorningMetrics()
        // Some metric helpers take the symmetry score, which may be null when no symmetry samples
        // were recorded.
        val deadlift = deadliftMetrics(symmetryScore)
        val romanianDeadlift = romanianDeadliftMetrics(symmetryScore)
        val reverseLunge = reverseLungeMetrics()
        val stepUp = stepUpMetrics()
        val chestPress = chestPressMetrics()
        val barbellBenchPress = barbellBenchPressMetrics()
        val inclineDumbbellPress = inclineDumbbellPressMetrics()
        val dumbbellFly = dumbbellFlyMetrics()
        val tricepPushdown = tricepPushdownMetrics()
        val dumbbellRow = dumbbellRowMetrics()
        val bentOverRow = bentOverRowMetrics()
        val pullUp = pullUpMetrics()
        val facePull = facePullMetrics()
        val dips = dipsMetrics()
        val pushUp = pushUpMetrics()
        val inclinePushUp = inclinePushUpMetrics()
        val shoulderPress = shoulderPressMetrics(symmetryScore)
        val bicepCurl = bicepCurlMetrics(symmetryScore)
        val hammerCurl = hammerCurlMetrics()
        val lateralRaise = lateralRaiseMetrics(symmetryScore)
        val frontRaise = frontRaiseMetrics()
        val jumpingJack = jumpingJackMetrics()
        val highKnees = highKneesMetrics()
        val mountainClimber = mountainClimberMetrics()
        val sitUp = sitUpMetrics()
        val crunch = crunchMetrics()
        val plank = plankMetrics()
        val wallSit = wallSitMetrics()
        val calfRaise = calfRaiseMetrics()
        val gluteBridge = gluteBridgeMetrics()
        val hipThrust = hipThrustMetrics()
        // pauses are taken as they stand at this point, before resetCurrent runs.
        val quality = RepQuality(
            rangeOfMotionPercent = rangePercent,
            bottomPauseMs = bottomPauseMs,
            topPauseMs = topPauseMs,
            symmetryPercent = symmetryScore,
            consistencyPercent = consistencyScore,
            improvementCue = formCue ?: improvementCue(
                durationMs,
                rangePercent,
                symmetryScore,
                consistencyScore,
                bottomPauseMs,
                topPauseMs,
                squat,
                goodMorning,
                deadlift,
                romanianDeadlift,
                reverseLunge,
                stepUp,
                chestPress,
                barbellBenchPress,
                inclineDumbbellPress,
                dumbbellFly,
                tricepPushdown,
                dumbbellRow,
                bentOverRow,
                pullUp,
                facePull,
                dips,
                pushUp,
                inclinePushUp,
                shoulderPress,
                bicepCurl,
                hammerCurl,
                lateralRaise,
                frontRaise,
                jumpingJack,
                highKnees,
                mountainClimber,
                sitUp,
                crunch,
                plank,
                wallSit,
                calfRaise,
                gluteBridge,
                hipThrust,
            ),
            squatMetrics = squat,
            goodMorningMetrics = goodMorning,
            deadliftMetrics = deadlift,
            romanianDeadliftMetrics = romanianDeadlift,
            reverseLungeMetrics = reverseLunge,
            stepUpMetrics = stepUp,
            chestPressMetrics = chestPress,
            barbellBenchPressMetrics = barbellBenchPress,
            inclineDumbbellPressMetrics = inclineDumbbellPress,
            dumbbellFlyMetrics = dumbbellFly,
            tricepPushdownMetrics = tricepPushdown,
            dumbbellRowMetrics = dumbbellRow,
            bentOverRowMetrics = bentOverRow,
            pullUpMetrics = pullUp,
            facePullMetrics = facePull,
            dipsMetrics = dips,
            pushUpMetrics = pushUp,
            inclinePushUpMetrics = inclinePushUp,
            shoulderPressMetrics = shoulderPress,
            bicepCurlMetrics = bicepCurl,
            hammerCurlMetrics = hammerCurl,
            lateralRaiseMetrics = lateralRaise,
            frontRaiseMetrics = frontRaise,
            jumpingJackMetrics = jumpingJack,
            highKneesMetrics = highKnees,
            mountainClimberMetrics = mountainClimber,
            sitUpMetrics = sitUp,
            crunchMetrics = crunch,
            plankMetrics = plank,
            wallSitMetrics = wallSit,
            calfRaiseMetrics = calfRaise,
            gluteBridgeMetrics = gluteBridge,
            hipThrustMetrics = hipThrust,
        )
        // Stored only after quality is built, so this rep was compared with the one before it and
        // becomes the baseline for the next.
        previousDurationMs = durationMs
        previousRangePercent = rangePercent
        // Reset after a successful rep too, so complete must be followed by a new start before
        // observe has any effect.
        resetCurrent()
        return quality
    }

    /**
     * Use between sets or exercises: unlike complete, it also clears the duration and range
     * history, so the next rep's consistency score is null.
     */
    fun resetAll() {
        resetCurrent()
        previousDurationMs = null
        previousRangePercent = null
    }
    /*
     * Holds the per-rep measurement state for a single exercise. That state is a shared motion range,
     * a list of symmetry samples, and one block of reference values and running extremes per exercise
     * type, grouped by exercise. Every Double slot begins as NaN, which marks "no sample yet", and the
     * init block gives a further run of exercise slots the same NaN start at construction. NaN fails
     * every ordered comparison and carries through arithmetic, so code that reads or updates these
     * slots has to test isNaN before comparing or subtracting.
     */
    /**
     * Starting from NaN, a plain comparison such as sample < minimumMotion is always false, so the
     * first sample has to be written in directly rather than through that comparison.
     */
    private var minimumMotion = Double.NaN
    /**
     * Any span taken from this pair stays NaN until both ends hold numbers: 0.9 - NaN is NaN,
     * while 0.9 - 0.2 gives 0.7.
     */
    private var maximumMotion = Double.NaN

    /**
     * The squat block puts reference slots ahead of max-named slots. A max-style update needs an
     * isNaN check here, because Math.max(NaN, 0.3) returns NaN and would leave the slot unset
     * forever.
     */
    private var maxSquatDepthDrop = Double.NaN
    private var maxSquatKneeDrift = Double.NaN
    private var maxSquatFootRise = Double.NaN
    private var maxSquatTorsoLean = Double.NaN
    private var maxSquatToeAngleDifference = Double.NaN

    /**
     * Six max-named slots and one minimum-named slot; the minimum one needs the mirror-image
     * check, since Math.min(NaN, 0.3) is NaN as well.
     */
    private var maxGoodMorningHingeFlexion = Double.NaN
    private var maxGoodMorningTorsoLean = Double.NaN
    private var minimumGoodMorningBackRounding = Double.NaN
    private var maxGoodMorningNeckForward = Double.NaN
    private var maxGoodMorningKneeMovement = Double.NaN
    private var maxGoodMorningHipShift = Double.NaN
    private var maxGoodMorningWeightPath = Double.NaN

    /**
     * The block opens with a torso-length slot, and anything divided by it while it is still NaN
     * comes out NaN too, e.g. 0.4 / NaN.
     */
    private var maxRomanianDeadliftHingeFlexion = Double.NaN
    private var minimumRomanianDeadliftBackRounding = Double.NaN
    private var maxRomanianDeadliftNeckForward = Double.NaN
    private var maxRomanianDeadliftKneeMovement = Double.NaN
    private var maxRomanianDeadliftHipShift = Double.NaN
    private var maxRomanianDeadliftWeightPath = Double.NaN
    private var maxRomanianDeadliftFootPressure = Double.NaN
    private var maxRomanianDeadliftHipLevelDifference = Double.NaN
    private var maxRomanianDeadliftHipAngleDifference = Double.NaN
    private var maxRomanianDeadliftKneeAngleDifference = Double.NaN
    private var maxRomanianDeadliftMovementSpeed = Double.NaN
    /**
     * Sits under its own minimum name beside the max slots above it; until written it reads as NaN
     * rather than zero, so a caller can tell "no data" apart from a real 0.0.
     */
    private var minimumRomanianDeadliftReturnedHingeFlexion = Double.NaN

    /**
     * The largest block: two start slots followed by seventeen extremes. In Kotlin a statically
     * typed Double compares by IEEE rules, so x == Double.NaN is always false and isNaN() is the
     * test for an unset slot.
     */
    private var maxDeadliftHingeFlexion = Double.NaN
    private var maxDeadliftHipDrop = Double.NaN
    private var minimumDeadliftBackRounding = Double.NaN
    private var maxDeadliftNeckForward = Double.NaN
    private var maxDeadliftKneeToToeOffset = Double.NaN
    private var maxDeadliftWeightPath = Double.NaN
    private var maxDeadliftHipShoulderRise = Double.NaN
    private var maxDeadliftShoulderOverBar = Double.NaN
    private var maxDeadliftGripWidth = Double.NaN
    private var maxDeadliftStanceWidth = Double.NaN
    private var maxDeadliftFootPressure = Double.NaN
    private var maxDeadliftLockoutHyperextension = Double.NaN
    private var maxDeadliftHipLevelDifference = Double.NaN
    private var maxDeadliftHipAngleDifference = Double.NaN
    private var maxDeadliftKneeAngleDifference = Double.NaN
    private var maxDeadliftMovementSpeed = Double.NaN
    private var minimumDeadliftReturnedHipDrop = Double.NaN

    /**
     * Left and right foot ratios are separate slots, so each side's reference value can be set or
     * left unset on its own.
     */
    private var maxReverseLungeLeadKneeFlexion = Double.NaN
    private var maxReverseLungeRearKneeFlexion = Double.NaN
    private var maxReverseLungeLeadKneeTracking = Double.NaN
    private var maxReverseLungeRearKneeTracking = Double.NaN
    private var maxReverseLungeHipLevelDifference = Double.NaN
    private var maxReverseLungeTorsoLean = Double.NaN
    private var maxReverseLungeStanceLength = Double.NaN
    private var maxReverseLungeFrontFootRise = Double.NaN

    /**
     * Step-up keeps a single foot ratio instead of the left/right pair used by the squat and lunge
     * blocks.
     */
    private var maxStepUpKneeDrive = Double.NaN
    private var maxStepUpHipRise = Double.NaN
    private var maxStepUpKneeTracking = Double.NaN
    private var maxStepUpTorsoLean = Double.NaN
    private var maxStepUpFootRise = Double.NaN

    /**
     * The chest press block has no start or top slots; all six are max-named.
     */
    private var maxChestPressReach = Double.NaN
    private var maxChestPressElbowAngle = Double.NaN
    private var maxChestPressWristHeight = Double.NaN
    private var maxChestPressElbowPathDeviation = Double.NaN
    private var maxChestPressTorsoLean = Double.NaN
    private var maxChestPressWristLateralOffset = Double.NaN

    /**
     * Min- and max-named slots sit side by side here, and each one, starting as NaN, needs its own
     * first-sample check in the direction its name states.
     */
    private var minBarbellBenchPressElbowAngle = Double.NaN
    private var maxBarbellBenchPressElbowExtension = Double.NaN
    private var maxBarbellBenchPressReach = Double.NaN
    private var minBarbellBenchPressBarPathHeight = Double.NaN
    private var maxBarbellBenchPressBarPathHorizontalOffset = Double.NaN
    private var maxBarbellBenchPressElbowPathDeviation = Double.NaN
    private var maxBarbellBenchPressWristLevelDifference = Double.NaN
    private var maxBarbellBenchPressTorsoAngle = Double.NaN
    private var maxBarbellBenchPressMovementSpeed = Double.NaN

    /**
     * Mirrors the bench press block slot for slot: nine fields in the same order.
     */
    private var minInclineDumbbellPressElbowAngle = Double.NaN
    private var maxInclineDumbbellPressElbowExtension = Double.NaN
    private var maxInclineDumbbellPressReach = Double.NaN
    private var minInclineDumbbellPressPathHeight = Double.NaN
    private var maxInclineDumbbellPressPathHorizontalOffset = Double.NaN
    private var maxInclineDumbbellPressElbowPathDeviation = Double.NaN
    private var maxInclineDumbbellPressWristLevelDifference = Double.NaN
    private var maxInclineDumbbellPressTorsoAngle = Double.NaN
    private var maxInclineDumbbellPressMovementSpeed = Double.NaN

    /**
     * Six dumbbell fly slots are declared here; four more with the same prefix get their NaN start
     * in the init block.
     */
    private var maxDumbbellFlyReach = Double.NaN
    private var minDumbbellFlyElbowAngle = Double.NaN
    private var maxDumbbellFlyElbowExtension = Double.NaN
    private var maxDumbbellFlySeparation = Double.NaN
    private var minDumbbellFlyPathHeight = Double.NaN
    private var maxDumbbellFlyPathHorizontalOffset = Double.NaN








    /**
     * The mean is kept as a sum and a count instead of a list, so memory stays constant however
     * long a rep runs. For example, widths of 1.2 and 1.4 give 2.6 / 2 = 1.3. With a count of 0,
     * 0.0 / 0 is Double division and yields NaN, not an exception.
     */
    private var squatStanceWidthSum = 0.0
    private var squatStanceWidthCount = 0
    private var squatToeOutAngleSum = 0.0
    private var squatToeOutAngleCount = 0


    /**
     * Like every BottomSeen, TopSeen, PeakSeen, PullSeen and OpenSeen flag, this starts false and
     * only resetCurrent sets it back to false, so each rep has to reach its own phase again.
     */
    private var romanianDeadliftBottomSeen = false

    /**
     * A NaN baseline makes every value derived from it NaN. If a start length is used as a
     * divisor, a zero length gives Infinity for a nonzero numerator (0.1 / 0.0) and NaN for 0.0 /
     * 0.0, so only a positive measured length makes a usable divisor.
     */
    private var deadliftBottomSeen = false

    private var reverseLungeLeadingSide: String? = null



    private var barbellBenchPressBottomSeen = false

    private var inclineDumbbellPressBottomSeen = false

    private var dumbbellFlyOpenSeen = false

    /**
     * The sum and count go together: both must be reset or both kept. A stale count of 3 with a
     * fresh sum of 0.9 from one sample would report 0.3 instead of 0.9.
     */
    private var tricepPushdownBottomSeen = false
    private var tricepPushdownSymmetrySum = 0.0
    private var tricepPushdownSymmetryCount = 0

    /**
     * The same side, flag and sum-plus-count layout repeats for the dips, dumbbell row, bent-over
     * row, pull-up and face pull groups that follow, and each is cleared by resetCurrent.
     */
    private var dipsBottomSeen = false
    private var dipsSymmetrySum = 0.0
    private var dipsSymmetryCount = 0

    private var dumbbellRowPullSeen = false
    private var dumbbellRowSymmetrySum = 0.0
    private var dumbbellRowSymmetryCount = 0

    private var bentOverRowPullSeen = false
    private var bentOverRowSymmetrySum = 0.0
    private var bentOverRowSymmetryCount = 0

    private var pullUpTopSeen = false
    private var pullUpSymmetrySum = 0.0
    private var pullUpSymmetryCount = 0

    private var facePullPullSeen = false
    private var facePullSymmetrySum = 0.0
    private var facePullSymmetryCount = 0


    /**
     * The support height mean is sum / count and is NaN while the count is 0. For example, samples
     * of 0.5 and 0.7 average to 0.6.
     */
    private var inclineSupportHeightSum = 0.0
    private var inclineSupportHeightCount = 0



    private var hammerCurlPeakSeen = false
    private var hammerCurlSymmetrySum = 0.0
    private var hammerCurlSymmetryCount = 0

    /**
     * Two separate flags are kept here, so reaching the peak and returning to the start are
     * recorded independently of each other.
     */
    private var frontRaisePeakSeen = false
    private var frontRaiseReturnedToStart = false
    private var frontRaiseSymmetrySum = 0.0
    private var frontRaiseSymmetryCount = 0

    /**
     * This is a sum and count with no side field, so its mean covers every sample added in the
     * rep.
     */
    private var jumpingJackSynchronizationSum = 0.0
    private var jumpingJackSynchronizationCount = 0

    private var highKneesWorkingSide: String? = null

    private var mountainClimberWorkingSide: String? = null

    private var sitUpTopSeen = false

    private var crunchTopSeen = false



    private var calfTopSeen = false

    private var gluteBridgeTopSeen = false

    private var hipThrustTopSeen = false

    /*
     * Holds the running measurements for one repetition as many private fields, grouped by
     * exercise-name prefix, and resetCurrent puts all of them back to their empty starting values.
     * Extremes and reference points start at Double.NaN so that "not measured yet" stays distinct from
     * a real zero. Averages are kept as a sum plus a count, side choices as nullable strings, and
     * phase markers as booleans. All of this state belongs to one instance, so a tracker follows one
     * stream of frames at a time. Its values carry from frame to frame until resetCurrent clears them.
     */
    /**
     * Puts every field back to its construction value: NaN for extremes and references, null for
     * sides, false for flags, zero for sums, counts and pauses, and an empty symmetrySamples. Each
     * step is a plain assignment, so their order does not matter. A field added to the class must
     * also be cleared here. If it is not, a prior rep's maximum of 0.8 would hide a new rep that
     * peaks at 0.5.
     */
    fun resetCurrent() {
        active = false
        lastTimestampMs = null
        minimumMotion = Double.NaN
        maximumMotion = Double.NaN
        // The previous-frame flags and the pause totals are cleared together, so pause time can
        // never carry over across reps.
        previousBottom = false
        previousTop = false
        bottomPauseMs = 0L
        topPauseMs = 0L
        // clear() empties the existing list because the property is a val and cannot be
        // reassigned.
        symmetrySamples.clear()
        // The squat references go back to NaN, so the next rep needs new top values before any
        // drop or drift can be computed.
        squatTopHipY = Double.NaN
        squatTopTorsoLength = Double.NaN
        squatTopLeftFootRatio = Double.NaN
        squatTopRightFootRatio = Double.NaN
        maxSquatDepthDrop = Double.NaN
        maxSquatKneeDrift = Double.NaN
        maxSquatFootRise = Double.NaN
        maxSquatTorsoLean = Double.NaN
        // Each sum is zeroed alongside its count, which keeps the sum / count mean consistent for
        // the next rep.
        squatStanceWidthSum = 0.0
        squatStanceWidthCount = 0
        maxSquatToeAngleDifference = Double.NaN
        squatToeOutAngleSum = 0.0
        squatToeOutAngleCount = 0
        maxGoodMorningHingeFlexion = Double.NaN
        maxGoodMorningTorsoLean = Double.NaN
        minimumGoodMorningBackRounding = Double.NaN
        maxGoodMorningNeckForward = Double.NaN
        maxGoodMorningKneeMovement = Double.NaN
        maxGoodMorningHipShift = Double.NaN
        maxGoodMorningWeightPath = Double.NaN
        // The Romanian deadlift group clears its start reference, side, extremes, flag and return
        // minimum as one unit.
        romanianDeadliftStartTorsoLength = Double.NaN
        romanianDeadliftWorkingSide = null
        maxRomanianDeadliftHingeFlexion = Double.NaN
        minimumRomanianDeadliftBackRounding = Double.NaN
        maxRomanianDeadliftNeckForward = Double.NaN
        maxRomanianDeadliftKneeMovement = Double.NaN
        maxRomanianDeadliftHipShift = Double.NaN
        maxRomanianDeadliftWeightPath = Double.NaN
        maxRomanianDeadliftFootPressure = Double.NaN
        maxRomanianDeadliftHipLevelDifference = Double.NaN
        maxRomanianDeadliftHipAngleDifference = Double.NaN
        maxRomanianDeadliftKneeAngleDifference = Double.NaN
        maxRomanianDeadliftMovementSpeed = Double.NaN
        romanianDeadliftBottomSeen = false
        minimumRomanianDeadliftReturnedHingeFlexion = Double.NaN
        // The deadlift baseline hip height and torso length go back to NaN here, and the extremes
        // below follow the same NaN seed.
        deadliftStartHipY = Double.NaN
        deadliftStartTorsoLength = Double.NaN
        deadliftWorkingSide = null
        maxDeadliftHingeFlexion = Double.NaN
        maxDeadliftHipDrop = Double.NaN
        minimumDeadliftBackRounding = Double.NaN
        maxDeadliftNeckForward = Double.NaN
        maxDeadliftKneeToToeOffset = Double.NaN
        maxDeadliftWeightPath = Double.NaN
        maxDeadliftHipShoulderRise = Double.NaN
        maxDeadliftShoulderOverBar = Double.NaN
        maxDeadliftGripWidth = Double.NaN
        maxDeadliftStanceWidth = Double.NaN
        maxDeadliftFootPressure = Double.NaN
        maxDeadliftLockoutHyperextension = Double.NaN
        maxDeadliftHipLevelDifference = Double.NaN
        maxDeadliftHipAngleDifference = Double.NaN
        maxDeadliftKneeAngleDifference = Double.NaN
        maxDeadliftMovementSpeed = Double.NaN
        deadliftBottomSeen = false
        minimumDeadliftReturnedHipDrop = Double.NaN
        // The reverse lunge foot ratios and the leading side are cleared together, so the next rep
        // chooses its side afresh.
        reverseLungeTopLeftFootRatio = Double.NaN
        reverseLungeTopRightFootRatio = Double.NaN
        maxReverseLungeLeadKneeFlexion = Double.NaN
        maxReverseLungeRearKneeFlexion = Double.NaN
        maxReverseLungeLeadKneeTracking = Double.NaN
        maxReverseLungeRearKneeTracking = Double.NaN
        maxReverseLungeHipLevelDifference = Double.NaN
        maxReverseLungeTorsoLean = Double.NaN
        maxReverseLungeStanceLength = Double.NaN
        maxReverseLungeFrontFootRise = Double.NaN
        reverseLungeLeadingSide = null
        // The step-up references and the working side reset as a group, just like the squat top
        // values.
        stepUpTopHipY = Double.NaN
        stepUpTopTorsoLength = Double.NaN
        stepUpTopFootRatio = Double.NaN
        stepUpWorkingSide = null
        maxStepUpKneeDrive = Double.NaN
        maxStepUpHipRise = Double.NaN
        maxStepUpKneeTracking = Double.NaN
        maxStepUpTorsoLean = Double.NaN
        maxStepUpFootRise = Double.NaN
        chestPressWorkingSide = null
        maxChestPressReach = Double.NaN
        maxChestPressElbowAngle = Double.NaN
        maxChestPressWristHeight = Double.NaN
        maxChestPressElbowPathDeviation = Double.NaN
        maxChestPressTorsoLean = Double.NaN
        maxChestPressWristLateralOffset = Double.NaN
        // Each press and fly group clears its side, its min and max extremes and its phase flag,
        // so an elbow angle minimum from one rep never carries into the next.
        barbellBenchPressWorkingSide = null
        minBarbellBenchPressElbowAngle = Double.NaN
        maxBarbellBenchPressElbowExtension = Double.NaN
        maxBarbellBenchPressReach = Double.NaN
        minBarbellBenchPressBarPathHeight = Double.NaN
        maxBarbellBenchPressBarPathHorizontalOffset = Double.NaN
        maxBarbellBenchPressElbowPathDeviation = Double.NaN
        maxBarbellBenchPressWristLevelDifference = Double.NaN
        maxBarbellBenchPressTorsoAngle = Double.NaN
        maxBarbellBenchPressMovementSpeed = Double.NaN
        barbellBenchPressBottomSeen = false
        inclineDumbbellPressWorkingSide = null
        minInclineDumbbellPressElbowAngle = Double.NaN
        maxInclineDumbbellPressElbowExtension = Double.NaN
        maxInclineDumbbellPressReach = Double.NaN
        minInclineDumbbellPressPathHeight = Double.NaN
        maxInclineDumbbellPressPathHorizontalOffset = Double.NaN
        maxInclineDumbbellPressElbowPathDeviation = Double.NaN
        maxInclineDumbbellPressWristLevelDifference = Double.NaN
        maxInclineDumbbellPressTorsoAngle = Double.NaN
        maxInclineDumbbellPressMovementSpeed = Double.NaN
        inclineDumbbellPressBottomSeen = false
        dumbbellFlyWorkingSide = null
        maxDumbbellFlyReach = Double.NaN
        minDumbbellFlyElbowAngle = Double.NaN
        maxDumbbellFlyElbowExtension = Double.NaN
        maxDumbbellFlySeparation = Double.NaN
        minDumbbellFlyPathHeight = Double.NaN
        maxDumbbellFlyPathHorizontalOffset = Double.NaN
        maxDumbbellFlyElbowPathDeviation = Double.NaN
        maxDumbbellFlyWristLevelDifference = Double.NaN
        maxDumbbellFlyTorsoAngle = Double.NaN
        maxDumbbellFlyMovementSpeed = Double.NaN
        dumbbellFlyOpenSeen = false
        tricepPushdownWorkingSide = null
        minTricepPushdownElbowAngle = Double.NaN
        maxTricepPushdownElbowExtension = Double.NaN
        maxTricepPushdownUpperArmTorsoAngle = Double.NaN
        maxTricepPushdownTorsoAngle = Double.NaN
        maxTricepPushdownWristDrop = Double.NaN
        maxTricepPushdownWristLateralOffset = Double.NaN
        maxTricepPushdownMovementSpeed = Double.NaN
        tricepPushdownBottomSeen = false
        // These sum and count pairs reset in the same place as their groups' flags, so a mean can
        // only cover frames from the current rep.
        tricepPushdownSymmetrySum = 0.0
        tricepPushdownSymmetryCount = 0
        dipsWorkingSide = null
        dipsStartShoulderY = Double.NaN
        dipsStartTorsoLength = Double.NaN
        minDipsElbowAngle = Double.NaN
        maxDipsElbowExtension = Double.NaN
        maxDipsShoulderDrop = Double.NaN
        maxDipsShoulderPathAngle = Double.NaN
        maxDipsTorsoAngle = Double.NaN
        maxDipsWristLateralOffset = Double.NaN
        maxDipsMovementSpeed = Double.NaN
        dipsBottomSeen = false
        dipsSymmetrySum = 0.0
        dipsSymmetryCount = 0
        dumbbellRowWorkingSide = null
        minDumbbellRowElbowAngle = Double.NaN
        maxDumbbellRowElbowExtension = Double.NaN
        maxDumbbellRowUpperArmTorsoAngle = Double.NaN
        maxDumbbellRowElbowPathDeviation = Double.NaN
        maxDumbbellRowTorsoAngle = Double.NaN
        maxDumbbellRowWristLift = Double.NaN
        maxDumbbellRowWristLateralOffset = Double.NaN
        maxDumbbellRowMovementSpeed = Double.NaN
        dumbbellRowPullSeen = false
        dumbbellRowSymmetrySum = 0.0
        dumbbellRowSymmetryCount = 0
        bentOverRowWorkingSide = null
        bentOverRowStartHipY = Double.NaN
        bentOverRowStartTorsoLength = Double.NaN
        minBentOverRowElbowAngle = Double.NaN
        maxBentOverRowElbowExtension = Double.NaN
        minBentOverRowTorsoAngle = Double.NaN
        maxBentOverRowTorsoAngle = Double.NaN
        maxBentOverRowHingeDeviation = Double.NaN
        minBentOverRowBackRounding = Double.NaN
        maxBentOverRowNeckForward = Double.NaN
        maxBentOverRowElbowPathDeviation = Double.NaN
        maxBentOverRowWristLift = Double.NaN
        maxBentOverRowWristLateralOffset = Double.NaN
        maxBentOverRowHipTravel = Double.NaN
        maxBentOverRowMovementSpeed = Double.NaN
        bentOverRowPullSeen = false
        bentOverRowSymmetrySum = 0.0
        bentOverRowSymmetryCount = 0
        pullUpWorkingSide = null
        pullUpStartShoulderY = Double.NaN
        pullUpStartTorsoLength = Double.NaN
        minPullUpElbowAngle = Double.NaN
        maxPullUpElbowExtension = Double.NaN
        maxPullUpHeadOverHands = Double.NaN
        maxPullUpBodyRise = Double.NaN
        maxPullUpUpperArmTorsoAngle = Double.NaN
        maxPullUpElbowPathDeviation = Double.NaN
        maxPullUpTorsoAngle = Double.NaN
        maxPullUpWristLateralOffset = Double.NaN
        maxPullUpGripWidth = Double.NaN
        maxPullUpMovementSpeed = Double.NaN
        pullUpTopSeen = false
        pullUpSymmetrySum = 0.0
        pullUpSymmetryCount = 0
        facePullWorkingSide = null
        minFacePullElbowAngle = Double.NaN
        maxFacePullElbowExtension = Double.NaN
        minFacePullFaceDistance = Double.NaN
        maxFacePullUpperArmTorsoAngle = Double.NaN
        maxFacePullElbowPathDeviation = Double.NaN
        maxFacePullWristSeparation = Double.NaN
        maxFacePullTorsoAngle = Double.NaN
        maxFacePullWristLateralOffset = Double.NaN
        maxFacePullMovementSpeed = Double.NaN
        facePullPullSeen = false
        facePullSymmetrySum = 0.0
        facePullSymmetryCount = 0
        pushUpWorkingSide = null
        minPushUpElbowAngle = Double.NaN
        maxPushUpElbowExtension = Double.NaN
        maxPushUpBodyLineDeviation = Double.NaN
        maxPushUpTorsoLean = Double.NaN
        maxPushUpWristLateralOffset = Double.NaN
        inclinePushUpWorkingSide = null
        // The minimum and maximum start as NaN while the sum starts at 0.0, because only the
        // extremes need a "no sample" marker.
        minInclineSupportHeight = Double.NaN
        maxInclineSupportHeight = Double.NaN
        inclineSupportHeightSum = 0.0
        inclineSupportHeightCount = 0
        shoulderPressWorkingSide = null
        maxShoulderPressWristLift = Double.NaN
        maxShoulderPressElbowExtension = Double.NaN
        maxShoulderPressTorsoLean = Double.NaN
        maxShoulderPressWristLateralOffset = Double.NaN
        bicepCurlWorkingSide = null
        minBicepCurlElbowAngle = Double.NaN
        maxBicepCurlElbowAngle = Double.NaN
        maxBicepCurlElbowDrift = Double.NaN
        maxBicepCurlTorsoLean = Double.NaN
        hammerCurlWorkingSide = null
        minHammerCurlElbowAngle = Double.NaN
        maxHammerCurlElbowAngle = Double.NaN
        maxHammerCurlElbowDrift = Double.NaN
        maxHammerCurlTorsoLean = Double.NaN
        maxHammerCurlWristLateralOffset = Double.NaN
        minHammerCurlGripProxy = Double.NaN
        maxHammerCurlMovementSpeed = Double.NaN
        hammerCurlPeakSeen = false
        hammerCurlSymmetrySum = 0.0
        hammerCurlSymmetryCount = 0
        // The lateral raise fields are plain NaN extremes with no side or flag, so clearing them
        // is all this group needs.
        maxLateralRaiseArmElevation = Double.NaN
        maxLateralRaiseMinimumElevation = Double.NaN
        maxLateralRaiseWristLift = Double.NaN
        maxLateralRaiseMinimumWristLift = Double.NaN
        minLateralRaiseElbowAngle = Double.NaN
        maxLateralRaiseTorsoLean = Double.NaN
        maxLateralRaiseArmElevationDifference = Double.NaN
        frontRaiseWorkingSide = null
        maxFrontRaiseWristLift = Double.NaN
        maxFrontRaiseMinimumWristLift = Double.NaN
        minFrontRaiseElbowAngle = Double.NaN
        maxFrontRaiseTorsoAngle = Double.NaN
        maxFrontRaiseWristLateralOffset = Double.NaN
        maxFrontRaiseMovementSpeed = Double.NaN
        frontRaisePeakSeen = false
        frontRaiseReturnedToStart = false
        frontRaiseSymmetrySum = 0.0
        frontRaiseSymmetryCount = 0
        // The jumping jack baseline and synchronization mean reset together, so the hip travel and
        // averages start over for the next rep.
        jumpingJackStartHipY = Double.NaN
        jumpingJackStartTorsoLength = Double.NaN
        maxJumpingJackMinimumArmLift = Double.NaN
        maxJumpingJackArmLift = Double.NaN
        maxJumpingJackAnkleSpread = Double.NaN
        jumpingJackSynchronizationSum = 0.0
        jumpingJackSynchronizationCount = 0
        maxJumpingJackTorsoLean = Double.NaN
        maxJumpingJackHipTravel = Double.NaN
        highKneesStartHipY = Double.NaN
        highKneesStartTorsoLength = Double.NaN
        highKneesWorkingSide = null
        maxHighKneesDrive = Double.NaN
        minimumHighKneesRaisedDrive = Double.NaN
        maxHighKneesOppositeDrive = Double.NaN
        maxHighKneesTorsoLean = Double.NaN
        maxHighKneesPathOffset = Double.NaN
        maxHighKneesHipTravel = Double.NaN
        mountainClimberStartHipY = Double.NaN
        mountainClimberStartTorsoLength = Double.NaN
        mountainClimberWorkingSide = null
        maxMountainClimberDrive = Double.NaN
        minimumMountainClimberRaisedDrive = Double.NaN
        maxMountainClimberOppositeDrive = Double.NaN
        minimumMountainClimberBodyLine = Double.NaN
        maxMountainClimberTorsoAngle = Double.NaN
        maxMountainClimberHipTravel = Double.NaN
        // The sit-up and crunch groups clear their top flags along with their return angle maxima,
        // so a return is measured only after the new rep reaches its top.
        sitUpStartHipY = Double.NaN
        sitUpStartTorsoLength = Double.NaN
        sitUpWorkingSide = null
        minimumSitUpTorsoHipKneeAngle = Double.NaN
        minimumSitUpKneeAngle = Double.NaN
        maxSitUpKneeAngle = Double.NaN
        sitUpTopSeen = false
        maxSitUpReturnAngle = Double.NaN
        maxSitUpNeckForward = Double.NaN
        maxSitUpHipTravel = Double.NaN
        crunchWorkingSide = null
        crunchStartHipY = Double.NaN
        crunchStartTorsoLength = Double.NaN
        minimumCrunchTorsoHipKneeAngle = Double.NaN
        minimumCrunchKneeAngle = Double.NaN
        maxCrunchKneeAngle = Double.NaN
        maxCrunchNeckForward = Double.NaN
        maxCrunchHipTravel = Double.NaN
        maxCrunchMovementSpeed = Double.NaN
        crunchTopSeen = false
        maxCrunchReturnAngle = Double.NaN
        plankStartHipY = Double.NaN
        plankStartTorsoLength = Double.NaN
        plankWorkingSide = null
        minimumPlankBodyLine = Double.NaN
        maxPlankHipTravel = Double.NaN
        maxPlankWristLateralOffset = Double.NaN
        maxPlankNeckForward = Double.NaN
        maxPlankTorsoAngle = Double.NaN
        wallSitStartHipY = Double.NaN
        wallSitStartTorsoLength = Double.NaN
        wallSitWorkingSide = null
        maxWallSitKneeAngleDeviation = Double.NaN
        maxWallSitHipAngleDeviation = Double.NaN
        maxWallSitTorsoLean = Double.NaN
        maxWallSitHipTravel = Double.NaN
        maxWallSitKneeToAnkleOffset = Double.NaN
        // The calf baseline ratio and its top flag reset together, and the return minimum goes
        // back to NaN until a new sample arrives.
        calfStartHeelToeRatio = Double.NaN
        calfWorkingSide = null
        maxCalfHeelRise = Double.NaN
        maxCalfAnkleAngle = Double.NaN
        minimumCalfKneeAngle = Double.NaN
        maxCalfTorsoLean = Double.NaN
        calfTopSeen = false
        minimumCalfReturnHeelRise = Double.NaN
        // The glute bridge and hip thrust groups end the reset, each clearing its baseline, side,
        // knee angle range, top flag and return lift minimum.
        gluteBridgeStartHipY = Double.NaN
        gluteBridgeStartTorsoLength = Double.NaN
        gluteBridgeWorkingSide = null
        maxGluteBridgeHipLift = Double.NaN
        maxGluteBridgeHipAngle = Double.NaN
        minimumGluteBridgeKneeAngle = Double.NaN
        maximumGluteBridgeKneeAngle = Double.NaN
        maxGluteBridgeKneeToAnkleOffset = Double.NaN
        gluteBridgeTopSeen = false
        minimumGluteBridgeReturnLift = Double.NaN
        hipThrustStartHipY = Double.NaN
        hipThrustStartTorsoLength = Double.NaN
        hipThrustWorkingSide = null
        maxHipThrustHipLift = Double.NaN
        maxHipThrustHipAngle = Double.NaN
        minimumHipThrustKneeAngle = Double.NaN
        maximumHipThrustKneeAngle = Double.NaN
        maxHipThrustKneeToAnkleOffset = Double.NaN
        maxHipThrustFootPressure = Double.NaN
        maxHipThrustTorsoAngle = Double.NaN
        maxHipThrustMovementSpeed = Double.NaN
        hipThrustTopSeen = false
        minimumHipThrustReturnLift = Double.NaN
    }

    /**
     * The lateral raise group has no working-side field, unlike the front raise group that
     * follows.
     */
    private var maxLateralRaiseArmElevation = 0.0
    private var maxLateralRaiseMinimumElevation = 0.0
    private var maxLateralRaiseWristLift = 0.0
    private var maxLateralRaiseMinimumWristLift = 0.0
    private var minLateralRaiseElbowAngle = 0.0
    private var maxLateralRaiseTorsoLean = 0.0
    private var maxLateralRaiseArmElevationDifference = 0.0
    private var maxFrontRaiseWristLift = 0.0
    private var maxFrontRaiseMinimumWristLift = 0.0
    private var minFrontRaiseElbowAngle = 0.0
    private var maxFrontRaiseTorsoAngle = 0.0
    private var maxFrontRaiseWristLateralOffset = 0.0
    private var maxFrontRaiseMovementSpeed = 0.0
    /**
     * The symmetry sum and count follow the same sum-over-count pattern as the squat stance
     * fields, so a count of 0 means no symmetry sample has been taken yet.
     */
    private var maxBicepCurlElbowDrift = 0.0
    private var maxBicepCurlTorsoLean = 0.0
    private var minBicepCurlElbowAngle = 0.0
    private var maxBicepCurlElbowAngle = 0.0
    private var maxHammerCurlElbowDrift = 0.0
    private var maxHammerCurlTorsoLean = 0.0
    private var maxHammerCurlWristLateralOffset = 0.0
    private var minHammerCurlGripProxy = 0.0
    private var maxHammerCurlMovementSpeed = 0.0
    private var minHammerCurlElbowAngle = 0.0
    private var maxHammerCurlElbowAngle = 0.0
    /**
     * Unlike the other running values, maxJumpingJackMinimumArmLift starts at 1.0 rather than 0.0.
     */
    private var maxJumpingJackMinimumArmLift = 1.0
    private var maxJumpingJackArmLift = 0.0
    private var maxJumpingJackAnkleSpread = 0.0
    private var maxJumpingJackTorsoLean = 0.0
    private var maxJumpingJackHipTravel = 0.0
    /**
     * The start references for hip height and torso length stay at 0.0 until a starting pose is
     * captured.
     */
    private var maxHighKneesDrive = 0.0
    private var minimumHighKneesRaisedDrive = 0.0
    private var maxHighKneesOppositeDrive = 0.0
    private var maxHighKneesTorsoLean = 0.0
    private var maxHighKneesPathOffset = 0.0
    private var maxHighKneesHipTravel = 0.0
    private var maxMountainClimberDrive = 0.0
    private var minimumMountainClimberRaisedDrive = 0.0
    private var maxMountainClimberOppositeDrive = 0.0
    private var minimumMountainClimberBodyLine = 0.0
    private var maxMountainClimberTorsoAngle = 0.0
    private var maxMountainClimberHipTravel = 0.0
    private var minimumSitUpTorsoHipKneeAngle = 0.0
    private var minimumSitUpKneeAngle = 0.0
    private var maxSitUpKneeAngle = 0.0
    private var maxSitUpReturnAngle = 0.0
    private var maxSitUpNeckForward = 0.0
    private var maxSitUpHipTravel = 0.0
    private var minimumCrunchTorsoHipKneeAngle = 0.0
    private var minimumCrunchKneeAngle = 0.0
    private var maxCrunchKneeAngle = 0.0
    private var maxCrunchNeckForward = 0.0
    private var maxCrunchHipTravel = 0.0
    private var maxCrunchMovementSpeed = 0.0
    private var maxCrunchReturnAngle = 0.0
    private var minimumPlankBodyLine = 0.0
    private var maxPlankHipTravel = 0.0
    private var maxPlankWristLateralOffset = 0.0
    private var maxPlankNeckForward = 0.0
    private var maxPlankTorsoAngle = 0.0
    private var maxWallSitKneeAngleDeviation = 0.0
    private var maxWallSitHipAngleDeviation = 0.0
    private var maxWallSitTorsoLean = 0.0
    private var maxWallSitHipTravel = 0.0
    private var maxWallSitKneeToAnkleOffset = 0.0
    private var maxCalfHeelRise = 0.0
    private var maxCalfAnkleAngle = 0.0
    private var minimumCalfKneeAngle = 0.0
    private var maxCalfTorsoLean = 0.0
    private var minimumCalfReturnHeelRise = 0.0
    private var maxGluteBridgeHipLift = 0.0
    private var maxGluteBridgeHipAngle = 0.0
    private var minimumGluteBridgeKneeAngle = 0.0
    private var maximumGluteBridgeKneeAngle = 0.0
    private var maxGluteBridgeKneeToAnkleOffset = 0.0
    private var minimumGluteBridgeReturnLift = 0.0
    private var maxHipThrustHipLift = 0.0
    private var maxHipThrustHipAngle = 0.0
    private var minimumHipThrustKneeAngle = 0.0
    private var maximumHipThrustKneeAngle = 0.0
    private var maxHipThrustKneeToAnkleOffset = 0.0
    private var maxHipThrustFootPressure = 0.0
    private var maxHipThrustTorsoAngle = 0.0
    private var maxHipThrustMovementSpeed = 0.0
    private var minimumHipThrustReturnLift = 0.0
































    private var maxDumbbellFlyElbowPathDeviation = 0.0

    private var maxDumbbellFlyWristLevelDifference = 0.0

    private var maxDumbbellFlyTorsoAngle = 0.0

    private var maxDumbbellFlyMovementSpeed = 0.0



    private var minTricepPushdownElbowAngle = 0.0

    private var maxTricepPushdownElbowExtension = 0.0

    private var maxTricepPushdownUpperArmTorsoAngle = 0.0

    private var maxTricepPushdownTorsoAngle = 0.0

    private var maxTricepPushdownWristDrop = 0.0

    private var maxTricepPushdownWristLateralOffset = 0.0

    private var maxTricepPushdownMovementSpeed = 0.0







    private var minDipsElbowAngle = 0.0

    private var maxDipsElbowExtension = 0.0

    private var maxDipsShoulderDrop = 0.0

    private var maxDipsShoulderPathAngle = 0.0

    private var maxDipsTorsoAngle = 0.0

    private var maxDipsWristLateralOffset = 0.0

    private var maxDipsMovementSpeed = 0.0





    private var minDumbbellRowElbowAngle = 0.0

    private var maxDumbbellRowElbowExtension = 0.0

    private var maxDumbbellRowUpperArmTorsoAngle = 0.0

    private var maxDumbbellRowElbowPathDeviation = 0.0

    private var maxDumbbellRowTorsoAngle = 0.0

    private var maxDumbbellRowWristLift = 0.0

    private var maxDumbbellRowWristLateralOffset = 0.0

    private var maxDumbbellRowMovementSpeed = 0.0







    private var minBentOverRowElbowAngle = 0.0

    private var maxBentOverRowElbowExtension = 0.0

    private var minBentOverRowTorsoAngle = 0.0

    private var maxBentOverRowTorsoAngle = 0.0

    private var maxBentOverRowHingeDeviation = 0.0

    private var minBentOverRowBackRounding = 0.0

    private var maxBentOverRowNeckForward = 0.0

    private var maxBentOverRowElbowPathDeviation = 0.0

    private var maxBentOverRowWristLift = 0.0

    private var maxBentOverRowWristLateralOffset = 0.0

    private var maxBentOverRowHipTravel = 0.0

    private var maxBentOverRowMovementSpeed = 0.0







    private var minPullUpElbowAngle = 0.0

    private var maxPullUpElbowExtension = 0.0

    private var maxPullUpHeadOverHands = 0.0

    private var maxPullUpBodyRise = 0.0

    private var maxPullUpUpperArmTorsoAngle = 0.0

    private var maxPullUpElbowPathDeviation = 0.0

    private var maxPullUpTorsoAngle = 0.0

    private var maxPullUpWristLateralOffset = 0.0

    private var maxPullUpGripWidth = 0.0

    private var maxPullUpMovementSpeed = 0.0





    private var minFacePullElbowAngle = 0.0

    private var maxFacePullElbowExtension = 0.0

    private var minFacePullFaceDistance = 0.0

    private var maxFacePullUpperArmTorsoAngle = 0.0

    private var maxFacePullElbowPathDeviation = 0.0

    private var maxFacePullWristSeparation = 0.0

    private var maxFacePullTorsoAngle = 0.0

    private var maxFacePullWristLateralOffset = 0.0

    private var maxFacePullMovementSpeed = 0.0




    private var minPushUpElbowAngle = 0.0

    private var maxPushUpElbowExtension = 0.0

    private var maxPushUpBodyLineDeviation = 0.0

    private var maxPushUpTorsoLean = 0.0

    private var maxPushUpWristLateralOffset = 0.0


    /**
     * The incline support height keeps its minimum, maximum, sum and count, so both its range and
     * its mean can be derived from these four values.
     */
    private var minInclineSupportHeight = 0.0

    private var maxInclineSupportHeight = 0.0



    /**
     * The shoulder press group has no phase flag; its working side is declared earlier with the
     * other arm exercises.
     */
    private var maxShoulderPressWristLift = 0.0

    private var maxShoulderPressElbowExtension = 0.0

    private var maxShoulderPressTorsoLean = 0.0

    private var maxShoulderPressWristLateralOffset = 0.0




    /*
     * Scores the form of one exercise repetition by folding a stream of pose samples into running
     * extremes, sums and counts. Each call to record takes the profile's motion and symmetry values
     * from the sample, then hands the same sample to every exercise-specific recorder whose flag is
     * true for this tracker. Squat, good-morning and deadlift readings are measured against stored
     * baseline fields (top-of-rep hip height, torso length and foot ratios, or the deadlift start
     * position). squatMetrics later turns the accumulated squat state into a SquatQualityMetrics, so
     * all samples of a rep must be recorded before it is read.
     */
    /**
     * Non-finite profile values are skipped, so a frame with a lost landmark leaves the range and
     * the symmetry list unchanged. The exercise checks are independent ifs, not a when, so every
     * recorder whose flag is true gets the same sample.
     */
    private fun record(sample: RepSample) {
        val motion = profile.primary(sample).toDouble()
        if (motion.isFinite()) {
            minimumMotion = if (minimumMotion.isFinite()) min(minimumMotion, motion) else motion
            maximumMotion = if (maximumMotion.isFinite()) max(maximumMotion, motion) else motion
        }
        profile.symmetry(sample)?.takeIf { it.isFinite() }?.let { symmetrySamples += it.coerceIn(0.0, 100.0) }
        if (isSquat()) recordSquatMetrics(sample)
        if (exercise == ExerciseType.GOOD_MORNING) recordGoodMorningMetrics(sample)
        if (isDeadlift()) recordDeadliftMetrics(sample)
        if (isRomanianDeadlift()) recordRomanianDeadliftMetrics(sample)
        if (isReverseLunge()) recordReverseLungeMetrics(sample)
        if (isStepUp()) recordStepUpMetrics(sample)
        if (isChestPress()) recordChestPressMetrics(sample)
        if (isBarbellBenchPress()) recordBarbellBenchPressMetrics(sample)
        if (isInclineDumbbellPress()) recordInclineDumbbellPressMetrics(sample)
        if (isDumbbellFly()) recordDumbbellFlyMetrics(sample)
        if (isTricepPushdown()) recordTricepPushdownMetrics(sample)
        if (isDumbbellRow()) recordDumbbellRowMetrics(sample)
        if (isBentOverRow()) recordBentOverRowMetrics(sample)
        if (isPullUp()) recordPullUpMetrics(sample)
        if (isFacePull()) recordFacePullMetrics(sample)
        if (isDips()) recordDipsMetrics(sample)
        if (isPushUp()) recordPushUpMetrics(sample)
        if (isInclinePushUp()) recordInclinePushUpMetrics(sample)
        if (isShoulderPress()) recordShoulderPressMetrics(sample)
        if (isBicepCurl()) recordBicepCurlMetrics(sample)
        if (isHammerCurl()) recordHammerCurlMetrics(sample)
        if (isLateralRaise()) recordLateralRaiseMetrics(sample)
        if (isFrontRaise()) recordFrontRaiseMetrics(sample)
        if (isJumpingJack()) recordJumpingJackMetrics(sample)
        if (isHighKnees()) recordHighKneesMetrics(sample)
        if (isMountainClimber()) recordMountainClimberMetrics(sample)
        if (isSitUp()) recordSitUpMetrics(sample)
        if (isCrunch()) recordCrunchMetrics(sample)
        if (isPlankHold()) recordPlankMetrics(sample)
        if (isWallSit()) recordWallSitMetrics(sample)
        if (isCalfRaise()) recordCalfRaiseMetrics(sample)
        if (isGluteBridge()) recordGluteBridgeMetrics(sample)
        if (isHipThrust()) recordHipThrustMetrics(sample)
    }

    /**
     * Each metric is updated only from finite inputs, so a partly detected frame still adds
     * whatever values it does carry.
     */
    private fun recordSquatMetrics(sample: RepSample) {
        // Requiring a torso length above 0.001 avoids dividing by a near-zero baseline. Example:
        // hipY 0.62, top 0.40, torso 0.30 gives (0.22 / 0.30) ≈ 0.733; a hip above the baseline
        // clamps to 0.
        if (sample.hipY.isFinite() && squatTopHipY.isFinite() && squatTopTorsoLength.isFinite() && squatTopTorsoLength > 0.001) {
            val depth = ((sample.hipY - squatTopHipY) / squatTopTorsoLength).coerceIn(0.0, 1.0)
            maxSquatDepthDrop = if (maxSquatDepthDrop.isFinite()) max(maxSquatDepthDrop, depth) else depth
        }

        // Keeps the larger absolute medial offset of the two knees, so drift in either direction
        // on either side counts.
        listOf(sample.leftKneeMedialOffsetRatio, sample.rightKneeMedialOffsetRatio)
            .filter { it.isFinite() }
            .maxOfOrNull { abs(it) }
            ?.let { maxSquatKneeDrift = if (maxSquatKneeDrift.isFinite()) max(maxSquatKneeDrift, it) else it }

        // Foot rise is each foot's change from its own baseline ratio; a side with missing data
        // becomes NaN and is filtered out, and if both are missing nothing is updated.
        listOf(
            if (sample.leftHeelToeHeightRatio.isFinite() && squatTopLeftFootRatio.isFinite()) {
                abs(sample.leftHeelToeHeightRatio - squatTopLeftFootRatio)
            } else {
                Double.NaN
            },
            if (sample.rightHeelToeHeightRatio.isFinite() && squatTopRightFootRatio.isFinite()) {
                abs(sample.rightHeelToeHeightRatio - squatTopRightFootRatio)
            } else {
                Double.NaN
            }
        )
            .filter { it.isFinite() }
            .maxOrNull()
            ?.let { maxSquatFootRise = if (maxSquatFootRise.isFinite()) max(maxSquatFootRise, it) else it }

        if (sample.torsoAngle.isFinite()) {
            maxSquatTorsoLean = if (maxSquatTorsoLean.isFinite()) max(maxSquatTorsoLean, sample.torsoAngle) else sample.torsoAngle
        }
        if (sample.stanceWidthRatio.isFinite()) {
            squatStanceWidthSum += sample.stanceWidthRatio
            squatStanceWidthCount++
        }

        // Both foot angles are needed: the difference feeds the asymmetry maximum, and their mean
        // feeds the toe-out average.
        if (sample.leftFootAngle.isFinite() && sample.rightFootAngle.isFinite()) {
            val difference = abs(sample.leftFootAngle - sample.rightFootAngle)
            maxSquatToeAngleDifference = if (maxSquatToeAngleDifference.isFinite()) max(maxSquatToeAngleDifference, difference) else difference
            squatToeOutAngleSum += (sample.leftFootAngle + sample.rightFootAngle) / 2.0
            squatToeOutAngleCount++
        }
    }

    /**
     * Returns null for non-squat exercises. Each field is null when its source value is not
     * finite.
     */
    private fun squatMetrics(): SquatQualityMetrics? {
        if (!isSquat()) return null

        val metrics = SquatQualityMetrics(
            depthDropRatio = maxSquatDepthDrop.takeIf { it.isFinite() },
            kneeTrackingPercent = maxSquatKneeDrift
                .takeIf { it.isFinite() }
                ?.let { (100.0 - it / KNEE_DRIFT_LIMIT * 100.0).roundToInt().coerceIn(0, 100) },
            footStabilityPercent = maxSquatFootRise
                .takeIf { it.isFinite() }
                ?.let { (100.0 - it / HEEL_RISE_LIMIT * 100.0).roundToInt().coerceIn(0, 100) },
            maxTorsoLeanDegrees = maxSquatTorsoLean.takeIf { it.isFinite() },
            stanceWidthRatio = (squatStanceWidthSum / squatStanceWidthCount)
                .takeIf { squatStanceWidthCount > 0 && it.isFinite() },
            toeAngleDifferenceDegrees = maxSquatToeAngleDifference.takeIf { it.isFinite() },
            toeOutAngleDegrees = (squatToeOutAngleSum / squatToeOutAngleCount)
                .takeIf { exercise == ExerciseType.SUMO_SQUAT && squatToeOutAngleCount > 0 && it.isFinite() }
        )
        // When no field has a value the whole object is dropped, so callers see null rather than
        // an empty metrics record.
        return metrics.takeIf {
            it.depthDropRatio != null ||
                it.kneeTrackingPercent != null ||
                it.footStabilityPercent != null ||
                it.maxTorsoLeanDegrees != null ||
                it.stanceWidthRatio != null ||
                it.toeAngleDifferenceDegrees != null ||
                it.toeOutAngleDegrees != null
        }
    }

    /**
     * Like the squat recorder, it keeps the worst value per metric, except back rounding, where
     * the minimum is kept.
     */
    private fun recordGoodMorningMetrics(sample: RepSample) {
        // Flexion is the angle's shortfall from a straight 180. Example: primaryAngle 110 gives
        // 70. coerceIn passes NaN through unchanged, which is why the isFinite check follows.
        val hingeFlexion = (180.0 - sample.primaryAngle).coerceIn(0.0, 180.0)
        if (hingeFlexion.isFinite()) {
            maxGoodMorningHingeFlexion = if (maxGoodMorningHingeFlexion.isFinite()) max(maxGoodMorningHingeFlexion, hingeFlexion) else hingeFlexion
        }
        if (sample.torsoAngle.isFinite()) {
            maxGoodMorningTorsoLean = if (maxGoodMorningTorsoLean.isFinite()) max(maxGoodMorningTorsoLean, sample.torsoAngle) else sample.torsoAngle
        }
        // Back rounding keeps the smallest angle seen, the opposite direction from the other
        // good-morning metrics.
        if (sample.backRoundingAngle.isFinite()) {
            minimumGoodMorningBackRounding = if (minimumGoodMorningBackRounding.isFinite()) min(minimumGoodMorningBackRounding, sample.backRoundingAngle) else sample.backRoundingAngle
        }
        if (sample.neckForwardRatio.isFinite()) {
            maxGoodMorningNeckForward = if (maxGoodMorningNeckForward.isFinite()) max(maxGoodMorningNeckForward, sample.neckForwardRatio) else sample.neckForwardRatio
        }
        if (sample.kneeToHipMovementRatio.isFinite()) {
            maxGoodMorningKneeMovement = if (maxGoodMorningKneeMovement.isFinite()) {
                max(maxGoodMorningKneeMovement, sample.kneeToHipMovementRatio)
            } else {
                sample.kneeToHipMovementRatio
            }
        }
        if (sample.hipCenterShiftRatio.isFinite()) {
            maxGoodMorningHipShift = if (maxGoodMorningHipShift.isFinite()) max(maxGoodMorningHipShift, sample.hipCenterShiftRatio) else sample.hipCenterShiftRatio
        }
        if (sample.weightPathOffsetRatio.isFinite()) {
            maxGoodMorningWeightPath = if (maxGoodMorningWeightPath.isFinite()) {
                max(maxGoodMorningWeightPath, sample.weightPathOffsetRatio)
            } else {
                sample.weightPathOffsetRatio
            }
        }
    }

    /**
     * Order matters within a sample: flexion is checked first, so the bottom latch can already be
     * set when the same sample's hip drop is tested.
     */
    private fun recordDeadliftMetrics(sample: RepSample) {
        // Unlike the good-morning recorder, NaN is filtered before the subtraction and only the
        // lower bound is clamped. Example: primaryAngle 130 gives 50, which is at least 45 and so
        // sets the bottom latch.
        val hingeFlexion = (180.0 - sample.primaryAngle).takeIf { sample.primaryAngle.isFinite() }?.coerceAtLeast(0.0)
        if (hingeFlexion != null) {
            maxDeadliftHingeFlexion = if (maxDeadliftHingeFlexion.isFinite()) max(maxDeadliftHingeFlexion, hingeFlexion) else hingeFlexion
            if (hingeFlexion >= DEADLIFT_BOTTOM_HINGE_FLEXION) deadliftBottomSeen = true
        }

        // Hip drop is measured in torso lengths from the start position and floored at 0. Example:
        // start 0.50, torso 0.25, sample 0.51 gives 0.04.
        val hipDrop = if (sample.hipY.isFinite() && deadliftStartHipY.isFinite() && deadliftStartTorsoLength.isFinite() && deadliftStartTorsoLength > 0.001) {
            ((sample.hipY - deadliftStartHipY) / deadliftStartTorsoLength).coerceAtLeast(0.0)
        } else {
            Double.NaN
        }
        if (hipDrop.isFinite()) {
            maxDeadliftHipDrop = if (maxDeadliftHipDrop.isFinite()) max(maxDeadliftHipDrop, hipDrop) else hipDrop
            // Only samples after the bottom has been reached and back near the start count. With
            // the 0.04 example this updates the minimum, while 0.08 would not.
            if (deadliftBottomSeen && hipDrop <= DEADLIFT_RETURN_HIP_DROP) {
                minimumDeadliftReturnedHipDrop = if (minimumDeadliftReturnedHipDrop.isFinite()) min(minimumDeadliftReturnedHipDrop, hipDrop) else hipDrop
            }
        }

        if (sample.backRoundingAngle.isFinite()) {
            minimumDeadliftBackRounding = if (minimumDeadliftBackRounding.isFinite()) min(minimumDeadliftBackRounding, sample.backRoundingAngle) else sample.backRoundingAngle
        }
        if (sample.neckForwardRatio.isFinite()) maxDeadliftNeckForward = maxFinite(maxDeadliftNeckForward, sample.neckForwardRatio)
        // Keeps the larger of the two knee-to-toe offsets; a side with missing data is ignored.
        listOf(sample.leftKneeToToeOffsetRatio, sample.rightKneeToToeOffsetRatio)
            .filter { it.isFinite() }
            .maxOrNull()
            ?.let { maxDeadliftKneeToToeOffset = maxFinite(maxDeadliftKneeToToeOffset, it) }
        if (sample.weightPathOffsetRatio.isFinite()) maxDeadliftWeightPath = maxFinite(maxDeadliftWeightPath, sample.weightPathOffsetRatio)
        if (sample.hipShoulderRiseRatio.isFinite()) maxDeadliftHipShoulderRise = maxFinite(maxDeadliftHipShoulderRise, sample.hipShoulderRiseRatio)
        if (sample.shoulderOverBarRatio.isFinite()) maxDeadliftShoulderOverBar = maxFinite(maxDeadliftShoulderOverBar, sample.shoulderOverBarRatio)
        if (sample.gripWidthRatio.isFinite()) maxDeadliftGripWidth = maxFinite(maxDeadliftGripWidth, sample.gripWidthRatio)
        if (sample.stanceWidthRatio.isFinite()) maxDeadliftStanceWidth = maxFinite(maxDeadliftStanceWidth, sample.stanceWidthRatio)
        // Unlike the squat, heel-to-toe ratios are taken as absolute values directly, not relative
        // to a baseline.
        listOf(sample.leftHeelToeHeightRatio, sample.rightHeelToeHeightRatio)
            .filter { it.isFinite() }
            .map { abs(it) }
            .maxOrNull()
            ?.let { maxDeadliftFootPressure = maxFinite(maxDeadliftFootPressure, it) }
        if (sample.lockoutHyperextensionAngle.isFinite()) {
            maxDeadliftLockoutHyperextension = maxFinite(maxDeadliftLockoutHyperextension, sample.lockoutHyperextensionAngle)
        }
        if (sample.hipLevelDifferenceRatio.isFinite()) {
            maxDeadliftHipLevelDifference = maxFinite(maxDeadliftHipLevelDifference, sample.hipLevelDifferenceRatio)
        }
        // Left-right asymmetry is recorded only when both sides of the pair are detected in the
        // same sample.
        if (sample.leftHipAngle.isFinite() && sample.rightHipAngle.isFinite()) {
            maxDeadliftHipAngleDifference = maxFinite(maxDeadliftHipAngleDifference, abs(sample.leftHipAngle - sample.rightHipAngle))
        }
        if (sample.leftKneeAngle.isFinite() && sample.rightKneeAngle.isFinite()) {
            maxDeadliftKneeAngleDifference = maxFinite(maxDeadliftKneeAngleDifference, abs(sample.leftKneeAngle - sample.rightKneeAngle))
        }
        if (sample.movementSpeedRatio.isFinite()) {
            maxDeadliftMovementSpeed = maxFinite(maxDeadliftMovementSpeed, sample.movementSpeedRatio)
        }
    }
































    /*
     * Accumulates form statistics for deadlift variants and turns them into percentage scores.
     * recordRomanianDeadliftMetrics folds each RepSample into running Romanian-deadlift maxima and
     * minima and skips non-finite readings. deadliftMetrics reads the conventional-deadlift
     * accumulators and maps each one onto a 0–100 score inside a DeadliftQualityMetrics. Every
     * accumulator starts as NaN, meaning nothing has been measured yet, and any value still non-finite
     * when metrics are built becomes null instead of a score. All state lives in mutable fields of one
     * instance, so samples must be recorded before the metrics that depend on them are read.
     */
    /**
     * Returns null for a non-deadlift exercise and when nothing was measured. Otherwise each score
     * is a linear penalty clamped to 0..100, so raw values beyond a threshold saturate at 0 or 100
     * instead of leaving that range.
     */
    private fun deadliftMetrics(overallSymmetryPercent: Int?): DeadliftQualityMetrics? {
        if (!isDeadlift()) return null
        // The smallest back angle seen is treated as the worst rounding.
        val backRounding = minimumDeadliftBackRounding
            .takeIf { it.isFinite() }
        // Maps 145° to 0% and 170° to 100%; a minimum of 160° gives (15 / 25) × 100 = 60%.
        val spine = backRounding?.let {
            ((it - DEADLIFT_MIN_NEUTRAL_BACK_ANGLE) / DEADLIFT_NEUTRAL_BACK_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100)
        }
        // A forward ratio of 0.35 or more scores 0%; 0.07 gives 100 − 20 = 80%.
        val neck = maxDeadliftNeckForward
            .takeIf { it.isFinite() }
            ?.let { (100.0 - it / DEADLIFT_NECK_FORWARD_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100) }
        // An offset of 0.05 gives 80%; 0.25 or beyond gives 0%.
        val kneePath = maxDeadliftKneeToToeOffset
            .takeIf { it.isFinite() }
            ?.let { (100.0 - it / DEADLIFT_KNEE_PATH_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100) }
        val barPath = maxDeadliftWeightPath
            .takeIf { it.isFinite() }
            ?.let { (100.0 - it / DEADLIFT_BAR_PATH_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100) }
        // Ratios up to 1.0 cost nothing and only the excess is penalised, so 1.07 gives 100 −
        // (0.07 / 0.35 × 100) = 80%.
        val synchronization = maxDeadliftHipShoulderRise
            .takeIf { it.isFinite() }
            ?.let { (100.0 - ((it - 1.0).coerceAtLeast(0.0) / DEADLIFT_HIP_SHOULDER_TOLERANCE) * 100.0).roundToInt().coerceIn(0, 100) }
        // The first 0.10 is free; 0.16 leaves 0.06 excess, 0.06 / 0.30 is 20%, so the score is
        // 80%.
        val torsoOverBar = maxDeadliftShoulderOverBar
            .takeIf { it.isFinite() }
            ?.let { (100.0 - (((it - DEADLIFT_SHOULDER_OVER_BAR_TARGET).coerceAtLeast(0.0)) / DEADLIFT_SHOULDER_OVER_BAR_TOLERANCE) * 100.0).roundToInt().coerceIn(0, 100) }
        // The guard keeps the list below non-empty; the average of an empty list is NaN and
        // roundToInt throws on NaN. Each width is pass or fail, so the result is 0, 50 or 100; a
        // grip of 1.0 inside its range with a stance of 4.0 outside gives 50.
        val gripStance = if (maxDeadliftGripWidth.isFinite() || maxDeadliftStanceWidth.isFinite()) {
            listOfNotNull(
                maxDeadliftGripWidth.takeIf { it.isFinite() }?.let { if (it in DEADLIFT_GRIP_MIN..DEADLIFT_GRIP_MAX) 100 else 0 },
                maxDeadliftStanceWidth.takeIf { it.isFinite() }?.let { if (it in DEADLIFT_STANCE_MIN..DEADLIFT_STANCE_MAX) 100 else 0 },
            ).average().roundToInt()
        } else {
            null
        }
        // An offset of 0.05 gives 100 − 25 = 75%; 0.20 or more gives 0%.
        val footPressure = maxDeadliftFootPressure
            .takeIf { it.isFinite() }
            ?.let { (100.0 - it / DEADLIFT_FOOT_PRESSURE_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100) }
        // Up to 10° of hyperextension is free and 28° or more scores 0%; 19° gives 100 − (9 / 18 ×
        // 100) = 50%.
        val lockout = maxDeadliftLockoutHyperextension
            .takeIf { it.isFinite() }
            ?.let { (100.0 - ((it - DEADLIFT_LOCKOUT_COMFORT).coerceAtLeast(0.0) / DEADLIFT_LOCKOUT_TOLERANCE) * 100.0).roundToInt().coerceIn(0, 100) }
        // Takes the worst available asymmetry score, including the caller's
        // overallSymmetryPercent, which is used without clamping. With a hip gap of 4° (75), a
        // knee gap of 8° (50), a level gap of 0.03 (75) and an overall 90, the result is 50. It is
        // null only when all four are missing.
        val balance = listOfNotNull(
            maxDeadliftHipAngleDifference.takeIf { it.isFinite() }?.let {
                (100.0 - it / DEADLIFT_SYMMETRY_ANGLE_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxDeadliftKneeAngleDifference.takeIf { it.isFinite() }?.let {
                (100.0 - it / DEADLIFT_SYMMETRY_ANGLE_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxDeadliftHipLevelDifference.takeIf { it.isFinite() }?.let {
                (100.0 - it / DEADLIFT_HIP_LEVEL_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100)
            },
            overallSymmetryPercent,
        ).minOrNull()
        // A speed ratio up to 0.9 is free and 1.8 or more scores 0%; 1.35 gives 50%.
        val tempo = maxDeadliftMovementSpeed
            .takeIf { it.isFinite() }
            ?.let { (100.0 - (((it - DEADLIFT_CONTROLLED_SPEED).coerceAtLeast(0.0) / DEADLIFT_FAST_SPEED_TOLERANCE) * 100.0)).roundToInt().coerceIn(0, 100) }
        // Raw values are clamped as well, angles to 0..180 and ratios to 0..10.
        // rangeControlPercent rewards depth: 55° of flexion or more scores 100%, and 44° scores
        // 80%.
        return DeadliftQualityMetrics(
            workingSide = deadliftWorkingSide,
            maxHingeFlexionDegrees = maxDeadliftHingeFlexion.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            maxHipDropRatio = maxDeadliftHipDrop.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            rangeControlPercent = maxDeadliftHingeFlexion
                .takeIf { it.isFinite() }
                ?.let { (it / DEADLIFT_TARGET_HINGE_FLEXION * 100.0).roundToInt().coerceIn(0, 100) },
            minimumBackRoundingAngleDegrees = backRounding?.coerceIn(0.0, 180.0),
            spineNeutralityPercent = spine,
            maxNeckForwardRatio = maxDeadliftNeckForward.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            neckPositionPercent = neck,
            maxKneeToToeOffsetRatio = maxDeadliftKneeToToeOffset.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            kneePathControlPercent = kneePath,
            maxWeightPathOffsetRatio = maxDeadliftWeightPath.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            barPathControlPercent = barPath,
            maxHipShoulderRiseRatio = maxDeadliftHipShoulderRise.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            hipShoulderSynchronizationPercent = synchronization,
            maxShoulderOverBarRatio = maxDeadliftShoulderOverBar.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            shoulderOverBarControlPercent = torsoOverBar,
            gripWidthRatio = maxDeadliftGripWidth.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            stanceWidthRatio = maxDeadliftStanceWidth.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            gripStanceControlPercent = gripStance,
            maxFootPressureOffsetRatio = maxDeadliftFootPressure.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            footPressureControlPercent = footPressure,
            maxLockoutHyperextensionDegrees = maxDeadliftLockoutHyperextension.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            lockoutControlPercent = lockout,
            maxHipLevelDifferenceRatio = maxDeadliftHipLevelDifference.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            symmetryPercent = balance,
            maxMovementSpeedRatio = maxDeadliftMovementSpeed.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            tempoControlPercent = tempo,
            minimumReturnedHipDropRatio = minimumDeadliftReturnedHipDrop
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            returnControlPercent = minimumDeadliftReturnedHipDrop
                .takeIf { it.isFinite() }
                ?.let { (100.0 - it / DEADLIFT_RETURN_HIP_DROP * 100.0).roundToInt().coerceIn(0, 100) },
        ).takeIf {
            // Only report metrics when at least one value could be measured.
            listOf(
                it.workingSide, it.maxHingeFlexionDegrees, it.maxHipDropRatio,
                it.rangeControlPercent, it.minimumBackRoundingAngleDegrees,
                it.spineNeutralityPercent, it.maxNeckForwardRatio, it.neckPositionPercent,
                it.maxKneeToToeOffsetRatio, it.kneePathControlPercent,
                it.maxWeightPathOffsetRatio, it.barPathControlPercent,
                it.maxHipShoulderRiseRatio, it.hipShoulderSynchronizationPercent,
                it.maxShoulderOverBarRatio, it.shoulderOverBarControlPercent,
                it.gripWidthRatio, it.stanceWidthRatio, it.gripStanceControlPercent,
                it.maxFootPressureOffsetRatio, it.footPressureControlPercent,
                it.maxLockoutHyperextensionDegrees, it.lockoutControlPercent,
                it.maxHipLevelDifferenceRatio, it.symmetryPercent,
                it.maxMovementSpeedRatio, it.tempoControlPercent,
                it.minimumReturnedHipDropRatio, it.returnControlPercent,
            ).any { metric -> metric != null }
        }
    }

    /**
     * Folds one sample into the Romanian-deadlift accumulators. Each metric updates on its own, so
     * a sample with some non-finite readings still contributes its finite ones.
     */
    private fun recordRomanianDeadliftMetrics(sample: RepSample) {
        // Converts the primary angle to flexion as 180° minus the angle, so a primaryAngle of 120°
        // gives 60° of flexion.
        val hingeFlexion = sample.primaryAngle.takeIf { it.isFinite() }?.let {
            (180.0 - it).coerceIn(0.0, 180.0)
        }
        if (hingeFlexion != null) {
            maxRomanianDeadliftHingeFlexion = maxFinite(maxRomanianDeadliftHingeFlexion, hingeFlexion)
            // A primaryAngle of 130° gives 50° of flexion and sets the flag; a later 165° gives
            // 15°, which then counts toward the returned minimum.
            if (hingeFlexion >= ROMANIAN_DEADLIFT_BOTTOM_HINGE_FLEXION) romanianDeadliftBottomSeen = true
            if (romanianDeadliftBottomSeen && hingeFlexion <= ROMANIAN_DEADLIFT_RETURN_HINGE_FLEXION) {
                minimumRomanianDeadliftReturnedHingeFlexion =
                    if (minimumRomanianDeadliftReturnedHingeFlexion.isFinite()) {
                        min(minimumRomanianDeadliftReturnedHingeFlexion, hingeFlexion)
                    } else {
                        hingeFlexion
                    }
            }
        }
        if (sample.backRoundingAngle.isFinite()) {
            // Follows the same NaN rule as the returned minimum and keeps the lowest back angle
            // seen.
            minimumRomanianDeadliftBackRounding = if (minimumRomanianDeadliftBackRounding.isFinite()) {
                min(minimumRomanianDeadliftBackRounding, sample.backRoundingAngle)
            } else {
                sample.backRoundingAngle
            }
        }
        if (sample.neckForwardRatio.isFinite()) {
            maxRomanianDeadliftNeckForward = maxFinite(maxRomanianDeadliftNeckForward, sample.neckForwardRatio)
        }
        if (sample.kneeToHipMovementRatio.isFinite()) {
            maxRomanianDeadliftKneeMovement = maxFinite(
                maxRomanianDeadliftKneeMovement,
                sample.kneeToHipMovementRatio,
            )
        }
        if (sample.hipCenterShiftRatio.isFinite()) {
            maxRomanianDeadliftHipShift = maxFinite(maxRomanianDeadliftHipShift, sample.hipCenterShiftRatio)
        }
        if (sample.weightPathOffsetRatio.isFinite()) {
            maxRomanianDeadliftWeightPath = maxFinite(
                maxRomanianDeadliftWeightPath,
                sample.weightPathOffsetRatio,
            )
        }
        // Takes the larger absolute heel-toe ratio of the two feet, so a tilt in either direction
        // counts; -0.08 and 0.05 give 0.08. If neither foot is finite, nothing is recorded.
        val footPressureOffset = listOf(sample.leftHeelToeHeightRatio, sample.rightHeelToeHeightRatio)
            .filter { it.isFinite() }
            .maxOfOrNull { abs(it) }
        if (footPressureOffset != null) {
            maxRomanianDeadliftFootPressure = maxFinite(
                maxRomanianDeadliftFootPressure,
                footPressureOffset,
            )
        }
        if (sample.hipLevelDifferenceRatio.isFinite()) {
            maxRomanianDeadliftHipLevelDifference = maxFinite(
                maxRomanianDeadliftHipLevelDifference,
                sample.hipLevelDifferenceRatio,
            )
        }
        // Both sides must be finite, or the difference would be NaN; 150° and 142° record a gap of
        // 8°.
        if (sample.leftHipAngle.isFinite() && sample.rightHipAngle.isFinite()) {
            maxRomanianDeadliftHipAngleDifference = maxFinite(
                maxRomanianDeadliftHipAngleDifference,
                abs(sample.leftHipAngle - sample.rightHipAngle),
            )
        }
        if (sample.leftKneeAngle.isFinite() && sample.rightKneeAngle.isFinite()) {
            maxRomanianDeadliftKneeAngleDifference = maxFinite(
                maxRomanianDeadliftKneeAngleDifference,
                abs(sample.leftKneeAngle - sample.rightKneeAngle),
            )
        }
        // Keeps the highest movement-speed ratio seen across samples.
        if (sample.movementSpeedRatio.isFinite()) {
            maxRomanianDeadliftMovementSpeed = maxFinite(
                maxRomanianDeadliftMovementSpeed,
                sample.movementSpeedRatio,
            )
        }
    }

    /**
     * Builds deadlift metrics from the stored extremes plus an optional outside symmetry score.
     * Each score maps a measurement linearly onto 0..100, rounds it, and clamps it, so values past
     * the bounds saturate at 0 or 100.
     */
    private fun romanianDeadliftMetrics(overallSymmetryPercent: Int?): RomanianDeadliftQualityMetrics? {
        if (!isRomanianDeadlift()) return null
        // Non-finite extremes become null, and a null measurement gives a null score rather than
        // zero.
        val spineNeutrality = minimumRomanianDeadliftBackRounding.takeIf(Double::isFinite)
        val neckPosition = maxRomanianDeadliftNeckForward.takeIf(Double::isFinite)
        val kneeControl = maxRomanianDeadliftKneeMovement.takeIf(Double::isFinite)
        val hipCentering = maxRomanianDeadliftHipShift.takeIf(Double::isFinite)
        val weightPath = maxRomanianDeadliftWeightPath.takeIf(Double::isFinite)
        val footPressure = maxRomanianDeadliftFootPressure.takeIf(Double::isFinite)
        val hipAngleDifference = maxRomanianDeadliftHipAngleDifference.takeIf(Double::isFinite)
        val kneeAngleDifference = maxRomanianDeadliftKneeAngleDifference.takeIf(Double::isFinite)
        // Hip and knee angle differences score 0 at 16 degrees, and hip level scores 0 at a ratio
        // of 0.12. So 4 degrees gives 75 and a ratio of 0.06 gives 50. overallSymmetryPercent
        // joins unchanged, and symmetryPercent is the smallest part, or null when every part is
        // null.
        val hipLevelDifference = maxRomanianDeadliftHipLevelDifference.takeIf(Double::isFinite)
        // The symmetry score is the weakest of the side-to-side scores.
        val symmetryParts = listOfNotNull(
            hipAngleDifference?.let { (100.0 - (it / ROMANIAN_DEADLIFT_SYMMETRY_ANGLE_TOLERANCE) * 100.0).roundToInt().coerceIn(0, 100) },
            kneeAngleDifference?.let { (100.0 - (it / ROMANIAN_DEADLIFT_SYMMETRY_ANGLE_TOLERANCE) * 100.0).roundToInt().coerceIn(0, 100) },
            hipLevelDifference?.let { (100.0 - (it / ROMANIAN_DEADLIFT_HIP_LEVEL_TOLERANCE) * 100.0).roundToInt().coerceIn(0, 100) },
            overallSymmetryPercent
        )
        // Worked scores: hinge 44 degrees gives range 80, and anything past 55 clamps to 100. A
        // back angle of 160 gives 60 on the 145..170 scale. Neck ratio 0.07 gives 80. Knee
        // movement up to 0.45 keeps full score, and 0.60 gives 50. Hip shift 0.11 gives 80, weight
        // path 0.07 gives 80, and foot pressure 0.05 gives 75.
        val metrics = RomanianDeadliftQualityMetrics(
            workingSide = romanianDeadliftWorkingSide,
            maxHingeFlexionDegrees = maxRomanianDeadliftHingeFlexion.takeIf(Double::isFinite),
            rangeControlPercent = maxRomanianDeadliftHingeFlexion.takeIf(Double::isFinite)?.let {
                (it / ROMANIAN_DEADLIFT_TARGET_HINGE_FLEXION * 100.0).roundToInt().coerceIn(0, 100)
            },
            minimumBackRoundingAngleDegrees = spineNeutrality,
            spineNeutralityPercent = spineNeutrality?.let {
                (((it - ROMANIAN_DEADLIFT_MIN_NEUTRAL_BACK_ANGLE) / (170.0 - ROMANIAN_DEADLIFT_MIN_NEUTRAL_BACK_ANGLE)) * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxNeckForwardRatio = neckPosition,
            neckPositionPercent = neckPosition?.let {
                (100.0 - (it / ROMANIAN_DEADLIFT_NECK_FORWARD_TOLERANCE) * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxKneeToHipMovementRatio = kneeControl,
            kneeControlPercent = kneeControl?.let {
                (100.0 - ((it - ROMANIAN_DEADLIFT_KNEE_MOVEMENT_TARGET).coerceAtLeast(0.0) / ROMANIAN_DEADLIFT_KNEE_MOVEMENT_TOLERANCE) * 100.0)
                    .roundToInt()
                    .coerceIn(0, 100)
            },
            maxHipShiftRatio = hipCentering,
            hipCenteringPercent = hipCentering?.let {
                (100.0 - (it / ROMANIAN_DEADLIFT_HIP_SHIFT_TOLERANCE) * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxWeightPathOffsetRatio = weightPath,
            weightPathControlPercent = weightPath?.let {
                (100.0 - (it / ROMANIAN_DEADLIFT_WEIGHT_PATH_TOLERANCE) * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxFootPressureOffsetRatio = footPressure,
            footPressureControlPercent = footPressure?.let {
                (100.0 - (it / ROMANIAN_DEADLIFT_FOOT_PRESSURE_TOLERANCE) * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxHipAngleDifferenceDegrees = hipAngleDifference,
            maxKneeAngleDifferenceDegrees = kneeAngleDifference,
            maxHipLevelDifferenceRatio = hipLevelDifference,
            symmetryPercent = symmetryParts.minOrNull(),
            maxMovementSpeedRatio = maxRomanianDeadliftMovementSpeed.takeIf {
                // Tempo loses nothing up to speed 0.90 and reaches 0 at 1.80, so 1.35 gives 50.
                // Returned flexion of 5 degrees gives 75, and 20 degrees or more gives 0.
                it.isFinite()
            },
            tempoControlPercent = maxRomanianDeadliftMovementSpeed.takeIf { it.isFinite() }?.let {
                (100.0 - ((it - ROMANIAN_DEADLIFT_CONTROLLED_SPEED).coerceAtLeast(0.0) / ROMANIAN_DEADLIFT_FAST_SPEED_TOLERANCE) * 100.0)
                    .roundToInt()
                    .coerceIn(0, 100)
            },
            minimumReturnedHingeFlexionDegrees =
                minimumRomanianDeadliftReturnedHingeFlexion.takeIf { it.isFinite() },
            returnControlPercent = minimumRomanianDeadliftReturnedHingeFlexion
                .takeIf { it.isFinite() }?.let {
                    (100.0 - (it / ROMANIAN_DEADLIFT_RETURN_HINGE_FLEXION) * 100.0).roundToInt().coerceIn(0, 100)
                }
        )
        // Checks every field, working side included, so metrics are returned when any single one
        // is non-null.
        return if (listOf(
                metrics.workingSide,
                metrics.maxHingeFlexionDegrees,
                metrics.rangeControlPercent,
                metrics.minimumBackRoundingAngleDegrees,
                metrics.spineNeutralityPercent,
                metrics.maxNeckForwardRatio,
                metrics.neckPositionPercent,
                metrics.maxKneeToHipMovementRatio,
                metrics.kneeControlPercent,
                metrics.maxHipShiftRatio,
                metrics.hipCenteringPercent,
                metrics.maxWeightPathOffsetRatio,
                metrics.weightPathControlPercent,
                metrics.maxFootPressureOffsetRatio,
                metrics.footPressureControlPercent,
                metrics.maxHipAngleDifferenceDegrees,
                metrics.maxKneeAngleDifferenceDegrees,
                metrics.maxHipLevelDifferenceRatio,
                metrics.symmetryPercent,
                metrics.maxMovementSpeedRatio,
                metrics.tempoControlPercent,
                metrics.minimumReturnedHingeFlexionDegrees,
                metrics.returnControlPercent
            ).any { it != null }
        ) {
            metrics
        } else {
            // Returned when every field is null, so callers can treat the deadlift as unmeasured.
            null
        }
    }

    /**
     * Running maximum that replaces a non-finite current value (NaN or infinite) outright, so one
     * bad stored value does not stick. kotlin.math.max yields NaN when either argument is NaN,
     * which is why the callers below check that the new value is finite before passing it.
     */
    private fun maxFinite(current: Double, value: Double): Double =
        if (current.isFinite()) max(current, value) else value

    /**
     * Good-morning scores penalize only past a threshold. A back angle below 145 loses the full
     * score over 35 degrees, so 131 gives 60. A neck ratio above 0.35 loses it over another 0.35,
     * so 0.42 gives 80. Knee movement above 0.55 loses it over 0.30, so 0.70 gives 50.
     */
    private fun goodMorningMetrics(): GoodMorningQualityMetrics? {
        if (exercise != ExerciseType.GOOD_MORNING) return null
        val spineNeutrality = minimumGoodMorningBackRounding.takeIf(Double::isFinite)
        val neckPosition = maxGoodMorningNeckForward.takeIf(Double::isFinite)
        val kneeControl = maxGoodMorningKneeMovement.takeIf(Double::isFinite)
        // Hip shift and weight path stay as raw ratios clamped to 0..10 rather than being scored.
        val metrics = GoodMorningQualityMetrics(
            hingeFlexionDegrees = maxGoodMorningHingeFlexion.takeIf(Double::isFinite),
            maxTorsoLeanDegrees = maxGoodMorningTorsoLean.takeIf(Double::isFinite),
            spineNeutralityPercent = spineNeutrality?.let {
                (100.0 - (max(145.0 - it, 0.0) / 35.0) * 100.0)
                    .roundToInt()
                    .coerceIn(0, 100)
            },
            neckPositionPercent = neckPosition?.let {
                (100.0 - (max(it - 0.35, 0.0) / 0.35) * 100.0)
                    .roundToInt()
                    .coerceIn(0, 100)
            },
            kneeControlPercent = kneeControl?.let {
                (100.0 - (max(it - 0.55, 0.0) / 0.30) * 100.0)
                    .roundToInt()
                    .coerceIn(0, 100)
            },
            maxHipShiftRatio = maxGoodMorningHipShift.takeIf(Double::isFinite)?.coerceIn(0.0, 10.0),
            maxWeightPathOffsetRatio =
                maxGoodMorningWeightPath.takeIf(Double::isFinite)?.coerceIn(0.0, 10.0)
        )
        // Returns null unless at least one metric is present.
        return if (listOf(
                metrics.hingeFlexionDegrees,
                metrics.maxTorsoLeanDegrees,
                metrics.spineNeutralityPercent,
                metrics.neckPositionPercent,
                metrics.kneeControlPercent,
                metrics.maxHipShiftRatio,
                metrics.maxWeightPathOffsetRatio
            ).any { it != null }
        ) {
            metrics
        } else {
            null
        }
    }

    /**
     * Updates the reverse-lunge extremes from one sample. Each measurement is skipped when
     * non-finite, so a partial sample still updates the others.
     */
    private fun recordReverseLungeMetrics(sample: RepSample) {
        if (sample.leftKneeAngle.isFinite() && sample.rightKneeAngle.isFinite()) {
            // A smaller knee angle means a more bent knee, and equal angles count the right knee
            // as deeper. For example, left 95 and right 130 make the left deeper, giving lead
            // flexion 85, rear flexion 50, and leading side LEFT because the angles differ by 35.
            val leftIsDeeper = sample.leftKneeAngle < sample.rightKneeAngle
            val deeperAngle = min(sample.leftKneeAngle, sample.rightKneeAngle)
            val shallowerAngle = max(sample.leftKneeAngle, sample.rightKneeAngle)
            val deeperToeRatio =
                if (leftIsDeeper) sample.leftKneeToToeOffsetRatio else sample.rightKneeToToeOffsetRatio
            val shallowerToeRatio =
                if (leftIsDeeper) sample.rightKneeToToeOffsetRatio else sample.leftKneeToToeOffsetRatio
            // When the knees are less than 5 degrees apart, the leading side is left unchanged, so
            // a near-level frame does not flip it.
            if (abs(sample.leftKneeAngle - sample.rightKneeAngle) >= 5.0) {
                reverseLungeLeadingSide = if (leftIsDeeper) "LEFT" else "RIGHT"
            }
            maxReverseLungeLeadKneeFlexion = maxFinite(
                maxReverseLungeLeadKneeFlexion,
                (180.0 - deeperAngle).coerceIn(0.0, 180.0)
            )
            maxReverseLungeRearKneeFlexion = maxFinite(
                maxReverseLungeRearKneeFlexion,
                (180.0 - shallowerAngle).coerceIn(0.0, 180.0)
            )
            // Each tracking ratio follows its own knee, so lead tracking always comes from the
            // deeper knee in that sample.
            if (deeperToeRatio.isFinite()) {
                maxReverseLungeLeadKneeTracking =
                    maxFinite(maxReverseLungeLeadKneeTracking, deeperToeRatio)
            }
            if (shallowerToeRatio.isFinite()) {
                maxReverseLungeRearKneeTracking =
                    maxFinite(maxReverseLungeRearKneeTracking, shallowerToeRatio)
            }
        }
        if (sample.hipLevelDifferenceRatio.isFinite()) {
            maxReverseLungeHipLevelDifference =
                maxFinite(maxReverseLungeHipLevelDifference, sample.hipLevelDifferenceRatio)
        }
        if (sample.torsoAngle.isFinite()) {
            maxReverseLungeTorsoLean = maxFinite(maxReverseLungeTorsoLean, sample.torsoAngle)
        }
        if (sample.stanceLengthRatio.isFinite()) {
            maxReverseLungeStanceLength =
                maxFinite(maxReverseLungeStanceLength, sample.stanceLengthRatio)
        }
        // Heel rise is the distance from the top-position baseline in either direction, so a drop
        // counts the same as a rise.
        val leftHeelRise =
            if (sample.leftHeelToeHeightRatio.isFinite() && reverseLungeTopLeftFootRatio.isFinite()) {
                abs(sample.leftHeelToeHeightRatio - reverseLungeTopLeftFootRatio)
            } else {
                Double.NaN
            }
        val rightHeelRise =
            if (sample.rightHeelToeHeightRatio.isFinite() && reverseLungeTopRightFootRatio.isFinite()) {
                abs(sample.rightHeelToeHeightRatio - reverseLungeTopRightFootRatio)
            } else {
                Double.NaN
            }
        // Without a known leading side, the larger finite heel rise counts.
        val frontFootRise = when (reverseLungeLeadingSide) {
            "LEFT" -> leftHeelRise
            "RIGHT" -> rightHeelRise
            else -> listOf(leftHeelRise, rightHeelRise).filter { it.isFinite() }.maxOrNull()
                ?: Double.NaN
        }
        // A non-finite rise, such as a missing measurement on the leading side, leaves the stored
        // maximum unchanged.
        frontFootRise.takeIf { it.isFinite() }?.let {
            maxReverseLungeFrontFootRise = maxFinite(maxReverseLungeFrontFootRise, it)
        }
    }






    /*
     * Builds per-rep form-quality summaries for reverse lunges, step-ups, chest presses and barbell
     * bench presses. Each record method takes one RepSample and folds its finite readings into running
     * maximum or minimum fields, ignoring NaN and infinite values. Each metrics method then reads
     * those fields, turns ratios and angles into 0–100 control scores by a linear penalty against a
     * fixed limit, and returns null when the exercise check fails or no value is available. The fields
     * are shared across samples, so a rep's record calls must come before its metrics call.
     */
    /**
     * Returns null unless isReverseLunge() holds; otherwise each finite field becomes one metric
     * and each non-finite one becomes null.
     */
    private fun reverseLungeMetrics(): ReverseLungeQualityMetrics? {
        if (!isReverseLunge()) return null
        // Percent scores fall linearly from 100 to 0 as the ratio reaches its limit, e.g. lead
        // knee tracking 0.09 gives 100 − 0.09/0.18·100 = 50, and 0.18 or more gives 0; torso lean
        // 7 degrees gives 100 − 7/35·100 = 80.
        val metrics = ReverseLungeQualityMetrics(
            leadingSide = reverseLungeLeadingSide,
            leadKneeFlexionDegrees = maxReverseLungeLeadKneeFlexion.takeIf { it.isFinite() },
            rearKneeFlexionDegrees = maxReverseLungeRearKneeFlexion.takeIf { it.isFinite() },
            leadKneeTrackingPercent = maxReverseLungeLeadKneeTracking
                .takeIf { it.isFinite() }
                ?.let { ratio -> (100.0 - ratio / 0.18 * 100.0).roundToInt().coerceIn(0, 100) },
            rearKneeControlPercent = maxReverseLungeRearKneeTracking
                .takeIf { it.isFinite() }
                ?.let { ratio -> (100.0 - ratio / 0.24 * 100.0).roundToInt().coerceIn(0, 100) },
            hipLevelPercent = maxReverseLungeHipLevelDifference
                .takeIf { it.isFinite() }
                ?.let { ratio -> (100.0 - ratio / 0.16 * 100.0).roundToInt().coerceIn(0, 100) },
            torsoControlPercent = maxReverseLungeTorsoLean
                .takeIf { it.isFinite() }
                ?.let { lean -> (100.0 - lean / 35.0 * 100.0).roundToInt().coerceIn(0, 100) },
            stanceLengthRatio = maxReverseLungeStanceLength.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            frontFootStabilityPercent = maxReverseLungeFrontFootRise
                .takeIf { it.isFinite() }
                ?.let { ratio -> (100.0 - ratio / 0.12 * 100.0).roundToInt().coerceIn(0, 100) }
        )
        // The metrics object is discarded only when every single metric came out null.
        val hasMetric = metrics.leadingSide != null ||
            metrics.leadKneeFlexionDegrees != null ||
            metrics.rearKneeFlexionDegrees != null ||
            metrics.leadKneeTrackingPercent != null ||
            metrics.rearKneeControlPercent != null ||
            metrics.hipLevelPercent != null ||
            metrics.torsoControlPercent != null ||
            metrics.stanceLengthRatio != null ||
            metrics.frontFootStabilityPercent != null
        // A null result lets callers tell "no lunge data" apart from poor scores.
        return metrics.takeIf { hasMetric }
    }

    /**
     * Updates step-up maxima from one sample; each measurement is guarded on its own, so one bad
     * reading does not block the others.
     */
    private fun recordStepUpMetrics(sample: RepSample) {
        if (sample.kneeLiftRatio.isFinite()) {
            // Knee lift is clamped to 0..10 before comparison, so negative lifts count as 0.
            val lift = sample.kneeLiftRatio.coerceIn(0.0, 10.0)
            maxStepUpKneeDrive = if (maxStepUpKneeDrive.isFinite()) {
                maxOf(maxStepUpKneeDrive, lift)
            } else {
                lift
            }
        }
        // Needs a finite top hip position and a torso length over 0.001, which avoids dividing by
        // zero or by near-zero.
        if (
            sample.hipY.isFinite() &&
            stepUpTopHipY.isFinite() &&
            stepUpTopTorsoLength.isFinite() &&
            stepUpTopTorsoLength > 0.001
        ) {
            // Hip rise relative to the top position, normalised by torso length
            val rise = ((stepUpTopHipY - sample.hipY) / stepUpTopTorsoLength).coerceIn(0.0, 10.0)
            // Example: top hipY 0.60, sample hipY 0.48, torso 0.30 gives (0.60 − 0.48)/0.30 = 0.4;
            // a sample below the top gives a negative value, which is coerced to 0.
            maxStepUpHipRise = if (maxStepUpHipRise.isFinite()) {
                maxOf(maxStepUpHipRise, rise)
            } else {
                rise
            }
        }
        // Uses only the working leg's knee-to-toe offset; with no side chosen the NaN result skips
        // this update.
        val tracking = workingStepUpKneeTracking(sample)
        if (tracking.isFinite()) {
            maxStepUpKneeTracking = if (maxStepUpKneeTracking.isFinite()) {
                maxOf(maxStepUpKneeTracking, tracking)
            } else {
                tracking
            }
        }
        // Torso lean is taken as signed, so only the largest forward value is kept.
        if (sample.torsoAngle.isFinite()) {
            maxStepUpTorsoLean = if (maxStepUpTorsoLean.isFinite()) {
                maxOf(maxStepUpTorsoLean, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
        }
        // Foot rise is the absolute change of the working foot's heel-to-toe ratio from its
        // top-position value, so either direction counts.
        val footRatio = workingStepUpFootRatio(sample)
        if (footRatio.isFinite() && stepUpTopFootRatio.isFinite()) {
            val rise = abs(footRatio - stepUpTopFootRatio)
            maxStepUpFootRise = if (maxStepUpFootRise.isFinite()) {
                maxOf(maxStepUpFootRise, rise)
            } else {
                rise
            }
        }
    }

    /**
     * Returns null unless isStepUp() holds; knee drive and hip rise are reported as raw ratios,
     * while the rest become percentages.
     */
    private fun stepUpMetrics(): StepUpQualityMetrics? {
        if (!isStepUp()) return null
        val metrics = StepUpQualityMetrics(
            workingSide = stepUpWorkingSide,
            maxKneeDriveRatio = maxStepUpKneeDrive.takeIf { it.isFinite() },
            maxHipRiseRatio = maxStepUpHipRise.takeIf { it.isFinite() },
            kneeTrackingPercent = maxStepUpKneeTracking
                .takeIf { it.isFinite() }
                ?.let { ratio -> (100.0 - ratio / 0.18 * 100.0).roundToInt().coerceIn(0, 100) },
            torsoControlPercent = maxStepUpTorsoLean
                .takeIf { it.isFinite() }
                ?.let { lean -> (100.0 - lean / 35.0 * 100.0).roundToInt().coerceIn(0, 100) },
            footStabilityPercent = maxStepUpFootRise
                .takeIf { it.isFinite() }
                ?.let { rise -> (100.0 - rise / 0.12 * 100.0).roundToInt().coerceIn(0, 100) }
        )
        // Null only when the side and all five measurements are missing.
        val hasMetric = metrics.workingSide != null ||
            metrics.maxKneeDriveRatio != null ||
            metrics.maxHipRiseRatio != null ||
            metrics.kneeTrackingPercent != null ||
            metrics.torsoControlPercent != null ||
            metrics.footStabilityPercent != null
        return metrics.takeIf { hasMetric }
    }

    /**
     * Chooses the knee-to-toe offset of the working side and returns NaN for any other side value
     * so the caller ignores it.
     */
    private fun workingStepUpKneeTracking(sample: RepSample): Double {
        return when (sample.side) {
            BodySide.LEFT -> sample.leftKneeToToeOffsetRatio
            BodySide.RIGHT -> sample.rightKneeToToeOffsetRatio
            else -> Double.NaN
        }
    }

    /**
     * Unlike knee tracking, an unset side falls back to the combined heelToeHeightRatio rather
     * than NaN.
     */
    private fun workingStepUpFootRatio(sample: RepSample): Double {
        return when (sample.side) {
            BodySide.LEFT -> sample.leftHeelToeHeightRatio
            BodySide.RIGHT -> sample.rightHeelToeHeightRatio
            else -> sample.heelToeHeightRatio
        }
    }

    /**
     * Folds one chest press sample into the maxima; the elbow angle keeps the largest primaryAngle
     * seen, which is the most extended point.
     */
    private fun recordChestPressMetrics(sample: RepSample) {
        if (sample.reachRatio.isFinite()) {
            maxChestPressReach = if (maxChestPressReach.isFinite()) {
                maxOf(maxChestPressReach, sample.reachRatio)
            } else {
                sample.reachRatio
            }
        }
        if (sample.primaryAngle.isFinite()) {
            maxChestPressElbowAngle = if (maxChestPressElbowAngle.isFinite()) {
                maxOf(maxChestPressElbowAngle, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
        }
        if (sample.wristHeightRatio.isFinite()) {
            maxChestPressWristHeight = if (maxChestPressWristHeight.isFinite()) {
                maxOf(maxChestPressWristHeight, sample.wristHeightRatio)
            } else {
                sample.wristHeightRatio
            }
        }
        // Readings inside the window add zero deviation, so a clean path keeps the maximum at 0.
        if (sample.secondaryAngle.isFinite()) {
            // Degrees outside the accepted 55..125 elbow path window
            val deviation = when {
                sample.secondaryAngle < 55.0 -> 55.0 - sample.secondaryAngle
                sample.secondaryAngle > 125.0 -> sample.secondaryAngle - 125.0
                else -> 0.0
            }
            // Example: a secondaryAngle of 40 gives a deviation of 15, which scores 100 −
            // 15/35·100 ≈ 57 once reported.
            maxChestPressElbowPathDeviation = if (maxChestPressElbowPathDeviation.isFinite()) {
                maxOf(maxChestPressElbowPathDeviation, deviation)
            } else {
                deviation
            }
        }
        if (sample.torsoAngle.isFinite()) {
            maxChestPressTorsoLean = if (maxChestPressTorsoLean.isFinite()) {
                maxOf(maxChestPressTorsoLean, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
        }
        // The absolute value is stored, so offsets to either side count the same.
        if (sample.wristLateralOffsetRatio.isFinite()) {
            maxChestPressWristLateralOffset = if (maxChestPressWristLateralOffset.isFinite()) {
                maxOf(maxChestPressWristLateralOffset, abs(sample.wristLateralOffsetRatio))
            } else {
                abs(sample.wristLateralOffsetRatio)
            }
        }
    }

    /**
     * Returns null unless isChestPress() holds; torso lean is scored against 30 degrees here, not
     * 35.
     */
    private fun chestPressMetrics(): ChestPressQualityMetrics? {
        if (!isChestPress()) return null
        val metrics = ChestPressQualityMetrics(
            workingSide = chestPressWorkingSide,
            maxPressReachRatio = maxChestPressReach.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            maxElbowAngleDegrees = maxChestPressElbowAngle.takeIf { it.isFinite() },
            wristHeightControlPercent = if (maxChestPressWristHeight.isFinite()) {
                // Wrist height up to 0.45 costs nothing; e.g. a max of 0.60 gives an excess of
                // 0.15 and a score of 100 − 0.15/0.30·100 = 50.
                val excessHeight = (maxChestPressWristHeight - 0.45).coerceAtLeast(0.0)
                (100.0 - excessHeight / 0.30 * 100.0).roundToInt().coerceIn(0, 100)
            } else {
                null
            },
            elbowPathControlPercent = maxChestPressElbowPathDeviation
                .takeIf { it.isFinite() }
                ?.let { deviation -> (100.0 - deviation / 35.0 * 100.0).roundToInt().coerceIn(0, 100) },
            torsoControlPercent = maxChestPressTorsoLean
                .takeIf { it.isFinite() }
                ?.let { lean -> (100.0 - lean / 30.0 * 100.0).roundToInt().coerceIn(0, 100) },
            maxWristLateralOffsetRatio = maxChestPressWristLateralOffset
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0)
        )
        // Null only when the side and every score or ratio are missing.
        val hasMetric = metrics.workingSide != null ||
            metrics.maxPressReachRatio != null ||
            metrics.maxElbowAngleDegrees != null ||
            metrics.wristHeightControlPercent != null ||
            metrics.elbowPathControlPercent != null ||
            metrics.torsoControlPercent != null ||
            metrics.maxWristLateralOffsetRatio != null
        return metrics.takeIf { hasMetric }
    }

    /**
     * Folds one bench press sample into running extremes; several fields go through maxFinite
     * instead of the inline isFinite branch used elsewhere.
     */
    private fun recordBarbellBenchPressMetrics(sample: RepSample) {
        if (sample.primaryAngle.isFinite()) {
            // The elbow angle feeds both a minimum (depth) and a maximum (lockout) from the same
            // reading.
            minBarbellBenchPressElbowAngle = if (minBarbellBenchPressElbowAngle.isFinite()) {
                minOf(minBarbellBenchPressElbowAngle, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            maxBarbellBenchPressElbowExtension = if (maxBarbellBenchPressElbowExtension.isFinite()) {
                maxOf(maxBarbellBenchPressElbowExtension, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            // Bottom detection uses the current sample, not the running minimum, so one frame at
            // or under 115 degrees is enough.
            if (sample.primaryAngle <= BARBELL_BENCH_PRESS_BOTTOM_ELBOW_ANGLE) {
                barbellBenchPressBottomSeen = true
            }
        }
        if (sample.reachRatio.isFinite()) {
            maxBarbellBenchPressReach = maxFinite(maxBarbellBenchPressReach, sample.reachRatio)
        }
        if (sample.barPathHeightRatio.isFinite()) {
            // The lowest bar height is kept, so a deeper touch point replaces a shallower one.
            minBarbellBenchPressBarPathHeight = if (minBarbellBenchPressBarPathHeight.isFinite()) {
                minOf(minBarbellBenchPressBarPathHeight, sample.barPathHeightRatio)
            } else {
                sample.barPathHeightRatio
            }
        }
        // Horizontal drift is stored as a magnitude, so drift forward or backward counts the same.
        if (sample.barPathHorizontalOffsetRatio.isFinite()) {
            maxBarbellBenchPressBarPathHorizontalOffset = maxFinite(
                maxBarbellBenchPressBarPathHorizontalOffset,
                abs(sample.barPathHorizontalOffsetRatio)
            )
        }
        // The bench window 45..135 is wider than the chest press window; e.g. 150 degrees gives a
        // deviation of 15.
        if (sample.secondaryAngle.isFinite()) {
            // Degrees outside the accepted 45..135 elbow path window
            val deviation = when {
                sample.secondaryAngle < BARBELL_BENCH_PRESS_ELBOW_PATH_MIN -> BARBELL_BENCH_PRESS_ELBOW_PATH_MIN - sample.secondaryAngle
                sample.secondaryAngle > BARBELL_BENCH_PRESS_ELBOW_PATH_MAX -> sample.secondaryAngle - BARBELL_BENCH_PRESS_ELBOW_PATH_MAX
                else -> 0.0
            }
            maxBarbellBenchPressElbowPathDeviation = maxFinite(
                maxBarbellBenchPressElbowPathDeviation,
                deviation
            )
        }
        // Uneven wrists in either direction become one positive magnitude.
        if (sample.wristLevelDifferenceRatio.isFinite()) {
            maxBarbellBenchPressWristLevelDifference = maxFinite(
                maxBarbellBenchPressWristLevelDifference,
                abs(sample.wristLevelDifferenceRatio)
            )
        }
        if (sample.torsoAngle.isFinite()) {
            maxBarbellBenchPressTorsoAngle = maxFinite(maxBarbellBenchPressTorsoAngle, sample.torsoAngle)
        }
        // Keeps the fastest movement ratio seen during the rep.
        if (sample.movementSpeedRatio.isFinite()) {
            maxBarbellBenchPressMovementSpeed = maxFinite(
                maxBarbellBenchPressMovementSpeed,
                sample.movementSpeedRatio
            )
        }
    }



    /*
     * Turns per-frame pose samples into summary quality metrics for two pressing exercises, barbell
     * bench press and incline dumbbell press. Each exercise keeps its own set of running extremes that
     * start as NaN, meaning nothing has been seen yet. recordInclineDumbbellPressMetrics folds each
     * sample's finite readings into the incline extremes. The two metrics builders then turn those
     * extremes into raw values clamped to fixed ranges plus 0–100 control scores. A builder returns
     * null when its exercise check fails or when no field ends up non-null.
     */
    // Non-finite extremes mean nothing was recorded and map to null metrics.
    private fun barbellBenchPressMetrics(): BarbellBenchPressQualityMetrics? {
        // Another exercise gives null at once, so no stale barbell values leak into its summary.
        if (!isBarbellBenchPress()) {
            return null
        }

        // Each percent is computed from the unclamped extreme, while the matching raw field is
        // clamped separately. A path height of 12.0 therefore reports 10.0 but still scores from
        // 12.0.
        return BarbellBenchPressQualityMetrics(
            workingSide = barbellBenchPressWorkingSide,
            minimumElbowAngleDegrees = minBarbellBenchPressElbowAngle.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            maxElbowExtensionDegrees = maxBarbellBenchPressElbowExtension.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            maxPressReachRatio = maxBarbellBenchPressReach.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            minimumBarPathHeightRatio = minBarbellBenchPressBarPathHeight.takeIf { it.isFinite() }
                ?.coerceIn(-10.0, 10.0),
            barPathDepthControlPercent = minBarbellBenchPressBarPathHeight.takeIf { it.isFinite() }
                ?.let { pathHeight ->
                    val distanceFromIdealLockout = abs(pathHeight - BARBELL_BENCH_PRESS_TARGET_DEPTH_RATIO)
                    (
                        100.0 -
                            (
                                distanceFromIdealLockout /
                                    BARBELL_BENCH_PRESS_DEPTH_TOLERANCE * 100.0
                            )
                        ).roundToInt()
                        .coerceIn(0, 100)
                },
            maxBarPathHorizontalOffsetRatio = maxBarbellBenchPressBarPathHorizontalOffset.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            barPathControlPercent = maxBarbellBenchPressBarPathHorizontalOffset.takeIf { it.isFinite() }
                ?.let { offset ->
                    (100.0 - offset / BARBELL_BENCH_PRESS_BAR_PATH_TOLERANCE * 100.0)
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxElbowPathDeviationDegrees = maxBarbellBenchPressElbowPathDeviation.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            elbowPathControlPercent = maxBarbellBenchPressElbowPathDeviation.takeIf { it.isFinite() }
                ?.let { deviation ->
                    (100.0 - deviation / BARBELL_BENCH_PRESS_ELBOW_PATH_TOLERANCE * 100.0)
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxWristLevelDifferenceRatio = maxBarbellBenchPressWristLevelDifference.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            wristSymmetryPercent = maxBarbellBenchPressWristLevelDifference.takeIf { it.isFinite() }
                ?.let { difference ->
                    (100.0 - difference / BARBELL_BENCH_PRESS_WRIST_LEVEL_TOLERANCE * 100.0)
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            torsoControlPercent = maxBarbellBenchPressTorsoAngle.takeIf { it.isFinite() }
                ?.let { angle ->
                    (100.0 - angle / BARBELL_BENCH_PRESS_TORSO_ANGLE_TOLERANCE * 100.0)
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxTorsoAngleDegrees = maxBarbellBenchPressTorsoAngle.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            tempoControlPercent = maxBarbellBenchPressMovementSpeed.takeIf { it.isFinite() }
                ?.let { speed ->
                    val excessSpeed = (speed - BARBELL_BENCH_PRESS_CONTROLLED_SPEED).coerceAtLeast(0.0)
                    (100.0 - excessSpeed / BARBELL_BENCH_PRESS_FAST_SPEED_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100)
                },
            maxMovementSpeedRatio = maxBarbellBenchPressMovementSpeed.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            returnControlPercent = minBarbellBenchPressElbowAngle.takeIf { it.isFinite() }?.let {
                // Only reached when some elbow angle was recorded, so the score is 100 if the
                // bottom threshold was hit and 0 otherwise. With no angle the field stays null.
                if (barbellBenchPressBottomSeen) {
                    100
                } else {
                    0
                }
            },
        ).takeIf { metrics ->
            listOf(
                metrics.workingSide,
                metrics.minimumElbowAngleDegrees,
                metrics.maxElbowExtensionDegrees,
                metrics.maxPressReachRatio,
                metrics.minimumBarPathHeightRatio,
                metrics.barPathDepthControlPercent,
                metrics.maxBarPathHorizontalOffsetRatio,
                metrics.barPathControlPercent,
                metrics.maxElbowPathDeviationDegrees,
                metrics.elbowPathControlPercent,
                metrics.maxWristLevelDifferenceRatio,
                metrics.wristSymmetryPercent,
                metrics.torsoControlPercent,
                metrics.maxTorsoAngleDegrees,
                metrics.tempoControlPercent,
                metrics.maxMovementSpeedRatio,
                metrics.returnControlPercent,
            ).any { value -> value != null }
        }
    }

    /**
     * Each reading is checked for finiteness on its own. A sample with a NaN torso angle still
     * updates elbow, reach and path extremes.
     */
    private fun recordInclineDumbbellPressMetrics(sample: RepSample) {
        if (sample.primaryAngle.isFinite()) {
            minInclineDumbbellPressElbowAngle =
                if (minInclineDumbbellPressElbowAngle.isFinite()) {
                    min(minInclineDumbbellPressElbowAngle, sample.primaryAngle)
                } else {
                    sample.primaryAngle
                }
            maxInclineDumbbellPressElbowExtension =
                if (maxInclineDumbbellPressElbowExtension.isFinite()) {
                    max(maxInclineDumbbellPressElbowExtension, sample.primaryAngle)
                } else {
                    sample.primaryAngle
                }
            // An angle at or below 120 degrees counts as reaching the bottom. Once set, nothing
            // here clears the flag for later samples.
            if (sample.primaryAngle <= INCLINE_DUMBBELL_PRESS_BOTTOM_ELBOW_ANGLE) {
                inclineDumbbellPressBottomSeen = true
            }
        }
        if (sample.reachRatio.isFinite()) {
            maxInclineDumbbellPressReach = maxFinite(maxInclineDumbbellPressReach, sample.reachRatio)
        }
        // The lowest height is kept, and signed values are allowed. It is later scored by its
        // distance from 0.28 in either direction.
        if (sample.barPathHeightRatio.isFinite()) {
            minInclineDumbbellPressPathHeight =
                if (minInclineDumbbellPressPathHeight.isFinite()) {
                    min(minInclineDumbbellPressPathHeight, sample.barPathHeightRatio)
                } else {
                    sample.barPathHeightRatio
                }
        }
        // The offset is stored as an absolute value, so drift to either side counts the same. An
        // offset of -0.2 is kept as 0.2.
        if (sample.barPathHorizontalOffsetRatio.isFinite()) {
            maxInclineDumbbellPressPathHorizontalOffset =
                maxFinite(maxInclineDumbbellPressPathHorizontalOffset, abs(sample.barPathHorizontalOffsetRatio))
        }
        if (sample.secondaryAngle.isFinite()) {
            // Elbow angles between 45 and 135 degrees count as on path.
            val deviation = when {
                // Worked examples: an angle of 30 gives a deviation of 15, 150 gives 15, and 90
                // gives 0. The deviation is therefore never negative.
                sample.secondaryAngle < INCLINE_DUMBBELL_PRESS_ELBOW_PATH_MIN -> {
                    INCLINE_DUMBBELL_PRESS_ELBOW_PATH_MIN - sample.secondaryAngle
                }

                sample.secondaryAngle > INCLINE_DUMBBELL_PRESS_ELBOW_PATH_MAX -> {
                    sample.secondaryAngle - INCLINE_DUMBBELL_PRESS_ELBOW_PATH_MAX
                }

                else -> 0.0
            }
            // The largest deviation across all samples is kept, so a single bad frame sets
            // elbowPathControlPercent for the whole set.
            maxInclineDumbbellPressElbowPathDeviation =
                maxFinite(maxInclineDumbbellPressElbowPathDeviation, deviation)
        }
        // As with horizontal offset, only the size of the wrist height gap counts, not which wrist
        // is higher.
        if (sample.wristLevelDifferenceRatio.isFinite()) {
            maxInclineDumbbellPressWristLevelDifference =
                maxFinite(maxInclineDumbbellPressWristLevelDifference, abs(sample.wristLevelDifferenceRatio))
        }
        // The torso angle is kept as a plain maximum without abs, so negative angles never raise
        // it above a previous positive value.
        if (sample.torsoAngle.isFinite()) {
            maxInclineDumbbellPressTorsoAngle = maxFinite(maxInclineDumbbellPressTorsoAngle, sample.torsoAngle)
        }
        // Only the fastest sample matters. tempoControlPercent penalises only speed above 0.9.
        if (sample.movementSpeedRatio.isFinite()) {
            maxInclineDumbbellPressMovementSpeed =
                maxFinite(maxInclineDumbbellPressMovementSpeed, sample.movementSpeedRatio)
        }
    }

    /**
     * Mirrors the barbell builder with the same constants, so a change to a threshold in one
     * builder has to be made in the other to keep the scores comparable.
     */
    private fun inclineDumbbellPressMetrics(): InclineDumbbellPressQualityMetrics? {
        if (!isInclineDumbbellPress()) {
            return null
        }

        // Depth example: a minimum height of 0.42 is 0.14 from 0.28, and 0.14 / 0.35 * 100 = 40,
        // so the score is 60. A height of 0.28 scores 100, and anything 0.35 or more away scores
        // 0.
        return InclineDumbbellPressQualityMetrics(
            workingSide = inclineDumbbellPressWorkingSide,
            minimumElbowAngleDegrees = minInclineDumbbellPressElbowAngle.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            maxElbowExtensionDegrees = maxInclineDumbbellPressElbowExtension.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            maxPressReachRatio = maxInclineDumbbellPressReach.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            minimumDumbbellPathHeightRatio = minInclineDumbbellPressPathHeight.takeIf { it.isFinite() }
                ?.coerceIn(-10.0, 10.0),
            dumbbellPathDepthControlPercent = minInclineDumbbellPressPathHeight.takeIf { it.isFinite() }
                ?.let { pathHeight ->
                    val distanceFromIdealLockout =
                        abs(pathHeight - INCLINE_DUMBBELL_PRESS_TARGET_DEPTH_RATIO)
                    (
                        100.0 -
                            (
                                distanceFromIdealLockout /
                                    INCLINE_DUMBBELL_PRESS_DEPTH_TOLERANCE * 100.0
                            )
                        ).roundToInt()
                        .coerceIn(0, 100)
                },
            maxDumbbellPathHorizontalOffsetRatio =
                maxInclineDumbbellPressPathHorizontalOffset.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            dumbbellPathControlPercent = maxInclineDumbbellPressPathHorizontalOffset.takeIf { it.isFinite() }
                ?.let { offset ->
                    (
                        100.0 -
                            offset / INCLINE_DUMBBELL_PRESS_PATH_TOLERANCE * 100.0
                        )
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxElbowPathDeviationDegrees = maxInclineDumbbellPressElbowPathDeviation.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            elbowPathControlPercent = maxInclineDumbbellPressElbowPathDeviation.takeIf { it.isFinite() }
                ?.let { deviation ->
                    (
                        100.0 -
                            deviation / INCLINE_DUMBBELL_PRESS_ELBOW_PATH_TOLERANCE * 100.0
                        )
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxWristLevelDifferenceRatio =
                maxInclineDumbbellPressWristLevelDifference.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            wristSymmetryPercent = maxInclineDumbbellPressWristLevelDifference.takeIf { it.isFinite() }
                ?.let { difference ->
                    (
                        100.0 -
                            difference / INCLINE_DUMBBELL_PRESS_WRIST_LEVEL_TOLERANCE * 100.0
                        )
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            torsoControlPercent = maxInclineDumbbellPressTorsoAngle.takeIf { it.isFinite() }
                ?.let { angle ->
                    (
                        100.0 -
                            angle / INCLINE_DUMBBELL_PRESS_TORSO_ANGLE_TOLERANCE * 100.0
                        )
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxTorsoAngleDegrees = maxInclineDumbbellPressTorsoAngle.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            tempoControlPercent = maxInclineDumbbellPressMovementSpeed.takeIf { it.isFinite() }
                ?.let { speed ->
                    val excessSpeed =
                        (speed - INCLINE_DUMBBELL_PRESS_CONTROLLED_SPEED).coerceAtLeast(0.0)
                    (
                        100.0 -
                            excessSpeed / INCLINE_DUMBBELL_PRESS_FAST_SPEED_TOLERANCE * 100.0
                        )
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxMovementSpeedRatio = maxInclineDumbbellPressMovementSpeed.takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            returnControlPercent = minInclineDumbbellPressElbowAngle.takeIf { it.isFinite() }?.let {
                // Same rule as the barbell return score: it is tied to whether an elbow angle was
                // recorded, not to any timing of the return.
                if (inclineDumbbellPressBottomSeen) {
                    100
                } else {
                    0
                }
            },
        ).takeIf { metrics ->
            listOf(
                metrics.workingSide,
                metrics.minimumElbowAngleDegrees,
                metrics.maxElbowExtensionDegrees,
                metrics.maxPressReachRatio,
                metrics.minimumDumbbellPathHeightRatio,
                metrics.dumbbellPathDepthControlPercent,
                metrics.maxDumbbellPathHorizontalOffsetRatio,
                metrics.dumbbellPathControlPercent,
                metrics.maxElbowPathDeviationDegrees,
                metrics.elbowPathControlPercent,
                metrics.maxWristLevelDifferenceRatio,
                metrics.wristSymmetryPercent,
                metrics.torsoControlPercent,
                metrics.maxTorsoAngleDegrees,
                metrics.tempoControlPercent,
                metrics.maxMovementSpeedRatio,
                metrics.returnControlPercent,
            ).any { it != null }
        }
    }


    /*
     * Accumulates quality measurements over the samples of a single repetition for two exercises: a
     * dumbbell fly and a tricep pushdown. Each record method takes one RepSample and skips any reading
     * that is not finite. It folds the remaining readings into the running minimums, maximums, flags
     * and symmetry sum held in the fields below. dumbbellFlyMetrics reads those fields back and turns
     * them into clamped raw values and 0 to 100 control scores, so it reflects only the samples
     * recorded before it is called. The two exercises keep separate fields and share no running state.
     */
    private fun recordDumbbellFlyMetrics(sample: RepSample) {
        // The same primary angle feeds both the smallest and the largest elbow angle. A stored
        // value that is not finite is replaced by the angle outright instead of being compared.
        sample.primaryAngle.takeIf { it.isFinite() }?.let { angle ->
            minDumbbellFlyElbowAngle = if (minDumbbellFlyElbowAngle.isFinite()) {
                minOf(minDumbbellFlyElbowAngle, angle)
            } else {
                angle
            }
            maxDumbbellFlyElbowExtension = if (maxDumbbellFlyElbowExtension.isFinite()) {
                maxOf(maxDumbbellFlyElbowExtension, angle)
            } else {
                angle
            }
        }
        sample.reachRatio.takeIf { it.isFinite() }?.let { reach ->
            maxDumbbellFlyReach = maxFinite(maxDumbbellFlyReach, reach)
            // Once the arms are marked as opened, nothing here sets the flag back to false.
            if (reach >= DUMBBELL_FLY_OPEN_REACH) {
                dumbbellFlyOpenSeen = true
            }
        }
        sample.wristSeparationRatio.takeIf { it.isFinite() }?.let { separation ->
            maxDumbbellFlySeparation = maxFinite(
                maxDumbbellFlySeparation,
                separation,
            )
        }
        sample.barPathHeightRatio.takeIf { it.isFinite() }?.let { path ->
            minDumbbellFlyPathHeight = if (minDumbbellFlyPathHeight.isFinite()) {
                minOf(minDumbbellFlyPathHeight, path)
            } else {
                path
            }
        }
        // The absolute value makes drift to either side count the same, so offsets of -0.3 and 0.3
        // both record 0.3.
        sample.barPathHorizontalOffsetRatio.takeIf { it.isFinite() }?.let { offset ->
            maxDumbbellFlyPathHorizontalOffset = maxFinite(
                maxDumbbellFlyPathHorizontalOffset,
                offset.absoluteValue,
            )
        }
        sample.secondaryAngle.takeIf { it.isFinite() }?.let { bend ->
            val elbowPathDeviation = when {
                bend < DUMBBELL_FLY_ELBOW_PATH_MIN -> DUMBBELL_FLY_ELBOW_PATH_MIN - bend
                bend > DUMBBELL_FLY_ELBOW_PATH_MAX -> bend - DUMBBELL_FLY_ELBOW_PATH_MAX
                else -> 0.0
            }
            maxDumbbellFlyElbowPathDeviation = maxFinite(
                maxDumbbellFlyElbowPathDeviation,
                elbowPathDeviation,
            )
        }
        // The sign is dropped, so whichever wrist sits higher, only the size of the gap is kept.
        sample.wristLevelDifferenceRatio.takeIf { it.isFinite() }?.let { difference ->
            maxDumbbellFlyWristLevelDifference = maxFinite(
                maxDumbbellFlyWristLevelDifference,
                difference.absoluteValue,
            )
        }
        sample.torsoAngle.takeIf { it.isFinite() }?.let { torso ->
            maxDumbbellFlyTorsoAngle = maxFinite(
                maxDumbbellFlyTorsoAngle,
                torso,
            )
        }
        sample.movementSpeedRatio.takeIf { it.isFinite() }?.let { speed ->
            maxDumbbellFlyMovementSpeed = maxFinite(
                maxDumbbellFlyMovementSpeed,
                speed,
            )
        }
    }

    /**
     * Softness scales the smallest elbow angle linearly from 110 degrees to 145 degrees, so 127.5
     * gives 50. Range control peaks at a reach of 1.4 and reaches 0 at 0.45 away, so 1.175 gives
     * 50. Path depth peaks at a height of 0.55 and reaches 0 at 0.65 away, so 0.225 gives 50.
     */
    private fun dumbbellFlyMetrics(): DumbbellFlyQualityMetrics? {
        // Returns null for any other exercise before any field is read.
        if (!isDumbbellFly()) return null

        // Path control reaches 0 at an offset of 0.85, elbow path at 30 degrees, wrist symmetry at
        // 0.18 and torso at 35 degrees, so half of each limit scores 50. Tempo stays at 100 up to
        // a speed of 0.90 and reaches 0 at 1.80, so 1.35 gives 50. Return control is null when the
        // reach is not finite; otherwise it is 100 if the open flag was set and 0 if not.
        val metrics = DumbbellFlyQualityMetrics(
            workingSide = dumbbellFlyWorkingSide,
            maxFlyReachRatio = maxDumbbellFlyReach
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            minimumElbowAngleDegrees = minDumbbellFlyElbowAngle
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            maxElbowExtensionDegrees = maxDumbbellFlyElbowExtension
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            elbowSoftnessPercent = minDumbbellFlyElbowAngle
                .takeIf { it.isFinite() }
                ?.let { (((it - DUMBBELL_FLY_MIN_ELBOW_ANGLE) / DUMBBELL_FLY_SOFT_ELBOW_RANGE) * 100.0).roundToInt() }
                ?.coerceIn(0, 100),
            maxDumbbellSeparationRatio = maxDumbbellFlySeparation
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            flyRangeControlPercent = maxDumbbellFlyReach
                .takeIf { it.isFinite() }
                ?.let { reach ->
                    (100.0 - (abs(reach - DUMBBELL_FLY_TARGET_REACH) / DUMBBELL_FLY_RANGE_TOLERANCE) * 100.0).roundToInt()
                }
                ?.coerceIn(0, 100),
            minimumDumbbellPathHeightRatio = minDumbbellFlyPathHeight
                .takeIf { it.isFinite() }
                ?.coerceIn(-10.0, 10.0),
            dumbbellPathDepthControlPercent = minDumbbellFlyPathHeight
                .takeIf { it.isFinite() }
                ?.let { height ->
                    (100.0 - (abs(height - DUMBBELL_FLY_TARGET_PATH_HEIGHT) / DUMBBELL_FLY_PATH_HEIGHT_TOLERANCE) * 100.0).roundToInt()
                }
                ?.coerceIn(0, 100),
            maxDumbbellPathHorizontalOffsetRatio = maxDumbbellFlyPathHorizontalOffset
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            dumbbellPathControlPercent = maxDumbbellFlyPathHorizontalOffset
                .takeIf { it.isFinite() }
                ?.let { offset -> (100.0 - (offset / DUMBBELL_FLY_PATH_TOLERANCE) * 100.0).roundToInt() }
                ?.coerceIn(0, 100),
            maxElbowPathDeviationDegrees = maxDumbbellFlyElbowPathDeviation
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            elbowPathControlPercent = maxDumbbellFlyElbowPathDeviation
                .takeIf { it.isFinite() }
                ?.let { deviation -> (100.0 - (deviation / DUMBBELL_FLY_ELBOW_PATH_TOLERANCE) * 100.0).roundToInt() }
                ?.coerceIn(0, 100),
            maxWristLevelDifferenceRatio = maxDumbbellFlyWristLevelDifference
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            wristSymmetryPercent = maxDumbbellFlyWristLevelDifference
                .takeIf { it.isFinite() }
                ?.let { difference ->
                    (100.0 - (difference / DUMBBELL_FLY_WRIST_LEVEL_TOLERANCE) * 100.0).roundToInt()
                }
                ?.coerceIn(0, 100),
            torsoControlPercent = maxDumbbellFlyTorsoAngle
                .takeIf { it.isFinite() }
                ?.let { angle -> (100.0 - (angle / DUMBBELL_FLY_TORSO_ANGLE_TOLERANCE) * 100.0).roundToInt() }
                ?.coerceIn(0, 100),
            maxTorsoAngleDegrees = maxDumbbellFlyTorsoAngle
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            tempoControlPercent = maxDumbbellFlyMovementSpeed
                .takeIf { it.isFinite() }
                ?.let { speed ->
                    (100.0 - (maxOf(speed - DUMBBELL_FLY_CONTROLLED_SPEED, 0.0) / DUMBBELL_FLY_FAST_SPEED_TOLERANCE) * 100.0).roundToInt()
                }
                ?.coerceIn(0, 100),
            maxMovementSpeedRatio = maxDumbbellFlyMovementSpeed
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            returnControlPercent = maxDumbbellFlyReach
                .takeIf { it.isFinite() }
                ?.let { dumbbellFlyOpenSeen }
                ?.let { opened -> if (opened) 100 else 0 },
        )
        // Only report the metrics when at least one value was measured.
        val hasMeasurements = listOf(
            metrics.workingSide,
            metrics.maxFlyReachRatio,
            metrics.minimumElbowAngleDegrees,
            metrics.maxElbowExtensionDegrees,
            metrics.elbowSoftnessPercent,
            metrics.maxDumbbellSeparationRatio,
            metrics.flyRangeControlPercent,
            metrics.minimumDumbbellPathHeightRatio,
            metrics.dumbbellPathDepthControlPercent,
            metrics.maxDumbbellPathHorizontalOffsetRatio,
            metrics.dumbbellPathControlPercent,
            metrics.maxElbowPathDeviationDegrees,
            metrics.elbowPathControlPercent,
            metrics.maxWristLevelDifferenceRatio,
            metrics.wristSymmetryPercent,
            metrics.torsoControlPercent,
            metrics.maxTorsoAngleDegrees,
            metrics.tempoControlPercent,
            metrics.maxMovementSpeedRatio,
            metrics.returnControlPercent,
        ).any { it != null }
        // workingSide counts as a measurement too, so a set side alone makes the result non-null.
        // When every entry is null, the caller gets null, the same as for another exercise.
        return metrics.takeIf { hasMeasurements }
    }

    /**
     * Scores how closely the left and right readings match as a percentage of the larger
     * magnitude. For example, elbows at 150 and 120 differ by 30 out of 150, which is 20 percent,
     * so the score is 80.
     */
    private fun tricepPushdownSymmetryValue(sample: RepSample): Double? {
        fun pairSymmetry(left: Double, right: Double): Double? {
            // A pair with either side not finite gives no score instead of a misleading one.
            if (!left.isFinite() || !right.isFinite()) return null
            // The 0.01 floor avoids dividing by zero when both readings are near zero, so two zero
            // readings score 100.
            val denominator = maxOf(abs(left), abs(right)).coerceAtLeast(0.01)
            return (100.0 - (abs(left - right) / denominator) * 100.0).coerceIn(0.0, 100.0)
        }

        val scores = listOfNotNull(
            pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle),
            pairSymmetry(sample.leftWristLiftRatio, sample.rightWristLiftRatio),
        )
        // The weaker of the elbow pair and the wrist pair decides the result. If neither pair has
        // two finite values, the list is empty and the result is null.
        return scores.minOrNull()
    }

    private fun recordTricepPushdownMetrics(sample: RepSample) {
        // As in the fly, one angle updates both the smallest and the largest value, and a stored
        // value that is not finite is replaced instead of compared.
        sample.primaryAngle.takeIf { it.isFinite() }?.let { angle ->
            minTricepPushdownElbowAngle = if (minTricepPushdownElbowAngle.isFinite()) {
                minOf(minTricepPushdownElbowAngle, angle)
            } else {
                angle
            }
            maxTricepPushdownElbowExtension = if (maxTricepPushdownElbowExtension.isFinite()) {
                maxOf(maxTricepPushdownElbowExtension, angle)
            } else {
                angle
            }
            // An elbow angle of 155 degrees or more counts as reaching the bottom; the flag is
            // never cleared here.
            if (angle >= TRICEP_PUSHDOWN_MIN_EXTENSION_ANGLE) tricepPushdownBottomSeen = true
        }
        // Only the size of the upper-arm angle is kept, so a swing forward or backward counts the
        // same.
        sample.upperArmTorsoAngle.takeIf { it.isFinite() }?.let { upperArm ->
            maxTricepPushdownUpperArmTorsoAngle = maxFinite(
                maxTricepPushdownUpperArmTorsoAngle,
                upperArm.absoluteValue,
            )
        }
        sample.torsoAngle.takeIf { it.isFinite() }?.let { torso ->
            maxTricepPushdownTorsoAngle = maxFinite(
                maxTricepPushdownTorsoAngle,
                torso.absoluteValue,
            )
        }
        // Lift is negated so that a downward wrist reading becomes a positive drop. A lift of -0.2
        // records a drop of 0.2, while a positive lift offers a negative candidate.
        sample.wristLiftRatio.takeIf { it.isFinite() }?.let { lift ->
            maxTricepPushdownWristDrop = maxFinite(maxTricepPushdownWristDrop, -lift)
        }
        // The absolute value treats a sideways drift in either direction alike.
        sample.wristLateralOffsetRatio.takeIf { it.isFinite() }?.let { offset ->
            maxTricepPushdownWristLateralOffset = maxFinite(
                maxTricepPushdownWristLateralOffset,
                offset.absoluteValue,
            )
        }
        sample.movementSpeedRatio.takeIf { it.isFinite() }?.let { speed ->
            maxTricepPushdownMovementSpeed = maxFinite(
                maxTricepPushdownMovementSpeed,
                speed,
            )
        }
        // A sample with no symmetry score leaves both the sum and the count unchanged, so sum
        // divided by count averages only the scored samples.
        tricepPushdownSymmetryValue(sample)?.let { symmetry ->
            tricepPushdownSymmetrySum += symmetry
            tricepPushdownSymmetryCount++
        }
    }


    /*
     * Collects per-rep extremes from pose samples for two exercises and turns them into quality
     * scores. recordDumbbellRowMetrics folds each RepSample into running minimum and maximum values, a
     * side-to-side symmetry sum and a pull flag. dumbbellRowMetrics later reads that state and maps
     * each extreme to a 0–100 percent through a linear penalty. tricepPushdownMetrics does the same
     * for the pushdown fields. Fields hold NaN until the first finite reading arrives, and every
     * metric treats a non-finite field as absent (null). This keeps "no data" apart from a real zero.
     */
    /**
     * Returns null when the current exercise is not a pushdown. Otherwise every finite extreme is
     * clamped to a plausible range and scored with a straight-line penalty that is rounded and
     * clamped to 0–100.
     */
    private fun tricepPushdownMetrics(): TricepPushdownQualityMetrics? {
        if (!isTricepPushdown()) return null

        val metrics = TricepPushdownQualityMetrics(
            workingSide = tricepPushdownWorkingSide,
            minimumElbowAngleDegrees = minTricepPushdownElbowAngle
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            maxElbowExtensionDegrees = maxTricepPushdownElbowExtension
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            lockoutControlPercent = maxTricepPushdownElbowExtension
                .takeIf { it.isFinite() }
                ?.let { extension ->
                    when {
                        // Extensions under 110 degrees score 0 outright. The middle branch ramps
                        // from 155 to 175: 165 gives (10 / 20) × 100 = 50, and anything up to 155
                        // clamps to 0. Past 175 the score falls again: 185 gives 100 − 50 = 50,
                        // and 195 or more gives 0.
                        extension < 110.0 -> 0
                        // At exactly 175 this branch gives 100, so both sides of the peak meet
                        // there.
                        extension <= TRICEP_PUSHDOWN_TARGET_EXTENSION_ANGLE -> (((extension - TRICEP_PUSHDOWN_MIN_EXTENSION_ANGLE) / TRICEP_PUSHDOWN_EXTENSION_RANGE) * 100.0)
                            .roundToInt()
                            .coerceIn(0, 100)
                        else -> (100.0 - ((extension - TRICEP_PUSHDOWN_TARGET_EXTENSION_ANGLE) / TRICEP_PUSHDOWN_HYPEREXTENSION_TOLERANCE) * 100.0)
                            .roundToInt()
                            .coerceIn(0, 100)
                    }
                },
            maxUpperArmTorsoAngleDegrees = maxTricepPushdownUpperArmTorsoAngle
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            elbowPathControlPercent = maxTricepPushdownUpperArmTorsoAngle
                .takeIf { it.isFinite() }
                ?.let { deviation ->
                    (100.0 - (deviation / TRICEP_PUSHDOWN_ELBOW_PATH_TOLERANCE) * 100.0).roundToInt().coerceIn(0, 100)
                },
            maxTorsoAngleDegrees = maxTricepPushdownTorsoAngle
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            torsoControlPercent = maxTricepPushdownTorsoAngle
                .takeIf { it.isFinite() }
                ?.let { tilt ->
                    (100.0 - (tilt / TRICEP_PUSHDOWN_TORSO_ANGLE_TOLERANCE) * 100.0).roundToInt().coerceIn(0, 100)
                },
            maxWristDropRatio = maxTricepPushdownWristDrop
                .takeIf { it.isFinite() }
                ?.coerceIn(-10.0, 10.0),
            wristPathControlPercent = maxTricepPushdownWristDrop
                .takeIf { it.isFinite() }
                ?.let { wristDrop ->
                    (100.0 - (kotlin.math.abs(wristDrop - TRICEP_PUSHDOWN_TARGET_WRIST_DROP) / TRICEP_PUSHDOWN_WRIST_DROP_TOLERANCE) * 100.0)
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxWristLateralOffsetRatio = maxTricepPushdownWristLateralOffset
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            wristStackControlPercent = maxTricepPushdownWristLateralOffset
                .takeIf { it.isFinite() }
                ?.let { stackOffset ->
                    (100.0 - (stackOffset / TRICEP_PUSHDOWN_WRIST_OFFSET_TOLERANCE) * 100.0).roundToInt().coerceIn(0, 100)
                },
            armSymmetryPercent = tricepPushdownSymmetryCount
                .takeIf { it > 0 }
                ?.let { count ->
                    (tricepPushdownSymmetrySum / count).roundToInt().coerceIn(0, 100)
                },
            tempoControlPercent = maxTricepPushdownMovementSpeed
                .takeIf { it.isFinite() }
                ?.let { speed ->
                    (100.0 - (maxOf(speed - TRICEP_PUSHDOWN_CONTROLLED_SPEED, 0.0) / TRICEP_PUSHDOWN_FAST_SPEED_TOLERANCE) * 100.0)
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxMovementSpeedRatio = maxTricepPushdownMovementSpeed
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            returnControlPercent = minTricepPushdownElbowAngle
                .takeIf { it.isFinite() }
                ?.let { if (tricepPushdownBottomSeen) 100 else 0 }
        )

        // The working side counts as data too, so a known side with no finite readings still
        // returns a metrics object. Only when all sixteen values are null does the result become
        // null.
        return if (listOf(
                metrics.workingSide,
                metrics.minimumElbowAngleDegrees,
                metrics.maxElbowExtensionDegrees,
                metrics.lockoutControlPercent,
                metrics.maxUpperArmTorsoAngleDegrees,
                metrics.elbowPathControlPercent,
                metrics.maxTorsoAngleDegrees,
                metrics.torsoControlPercent,
                metrics.maxWristDropRatio,
                metrics.wristPathControlPercent,
                metrics.maxWristLateralOffsetRatio,
                metrics.wristStackControlPercent,
                metrics.armSymmetryPercent,
                metrics.tempoControlPercent,
                metrics.maxMovementSpeedRatio,
                metrics.returnControlPercent
            ).any { it != null }
        ) {
            metrics
        } else {
            null
        }
    }

    /**
     * Symmetry for one sample is the worse of the elbow-angle and upper-arm pairs. It is null when
     * neither pair has two finite readings.
     */
    private fun dumbbellRowSymmetryValue(sample: RepSample): Double? {
        // Percent agreement between a left and right reading, null unless both are finite.
        fun pairSymmetry(left: Double, right: Double): Double? {
            // A single missing side drops the whole pair, so one-armed readings never count as
            // perfect symmetry.
            if (!left.isFinite() || !right.isFinite()) return null
            // Using the larger magnitude as the base makes the score independent of which side is
            // larger. The 0.01 floor avoids dividing by zero: 0 and 0 score 100. Left 90 and right
            // 100 give 100 − 10 / 100 × 100 = 90.
            val scale = max(abs(left), abs(right)).coerceAtLeast(0.01)
            return (100.0 - abs(left - right) / scale * 100.0).coerceIn(0.0, 100.0)
        }

        // minOrNull keeps the lowest pair score, so one mismatched pair caps the sample's
        // symmetry.
        return listOfNotNull(
            pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle),
            pairSymmetry(sample.leftUpperArmTorsoAngle, sample.rightUpperArmTorsoAngle)
        ).minOrNull()
    }

    /**
     * Call once per sample during a rep. Each reading is used only when finite, so partial pose
     * frames still update whatever they do carry.
     */
    private fun recordDumbbellRowMetrics(sample: RepSample) {
        // primaryAngle feeds both the minimum (deepest pull) and the maximum (fullest extension)
        // from the same series.
        if (sample.primaryAngle.isFinite()) {
            minDumbbellRowElbowAngle = if (minDumbbellRowElbowAngle.isFinite()) {
                minOf(minDumbbellRowElbowAngle, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            maxDumbbellRowElbowExtension = if (maxDumbbellRowElbowExtension.isFinite()) {
                maxOf(maxDumbbellRowElbowExtension, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            // Once any sample reaches 95 degrees or less, the flag stays set for the rest of the
            // rep and later drives returnControlPercent.
            if (sample.primaryAngle <= DUMBBELL_ROW_PULL_ELBOW_ANGLE) dumbbellRowPullSeen = true
        }
        if (sample.upperArmTorsoAngle.isFinite()) {
            // The absolute value is taken so that tilts in either direction count the same toward
            // the maximum.
            maxDumbbellRowUpperArmTorsoAngle = maxFinite(
                maxDumbbellRowUpperArmTorsoAngle,
                kotlin.math.abs(sample.upperArmTorsoAngle)
            )
        }
        if (sample.secondaryAngle.isFinite()) {
            // Only angles outside the 45–135 band count as deviation, measured from the nearer
            // edge. For example, 30 gives 15, 150 gives 15, and 90 gives 0.
            val deviation = when {
                sample.secondaryAngle < DUMBBELL_ROW_ELBOW_PATH_MIN -> DUMBBELL_ROW_ELBOW_PATH_MIN - sample.secondaryAngle
                sample.secondaryAngle > DUMBBELL_ROW_PATH_MAX -> sample.secondaryAngle - DUMBBELL_ROW_PATH_MAX
                else -> 0.0
            }
            maxDumbbellRowElbowPathDeviation = maxFinite(
                maxDumbbellRowElbowPathDeviation,
                deviation
            )
        }
        if (sample.torsoAngle.isFinite()) {
            maxDumbbellRowTorsoAngle = maxFinite(
                maxDumbbellRowTorsoAngle,
                kotlin.math.abs(sample.torsoAngle)
            )
        }
        // Wrist lift keeps its sign, unlike the lateral offset, so a negative lift is never
        // treated as a large one.
        if (sample.wristLiftRatio.isFinite()) {
            maxDumbbellRowWristLift = maxFinite(
                maxDumbbellRowWristLift,
                sample.wristLiftRatio
            )
        }
        if (sample.wristLateralOffsetRatio.isFinite()) {
            maxDumbbellRowWristLateralOffset = maxFinite(
                maxDumbbellRowWristLateralOffset,
                kotlin.math.abs(sample.wristLateralOffsetRatio)
            )
        }
        if (sample.movementSpeedRatio.isFinite()) {
            maxDumbbellRowMovementSpeed = maxFinite(
                maxDumbbellRowMovementSpeed,
                sample.movementSpeedRatio
            )
        }

        // Samples without any usable left/right pair add nothing, so the average covers only
        // samples with a symmetry value.
        dumbbellRowSymmetryValue(sample)?.let { value ->
            dumbbellRowSymmetrySum += value
            dumbbellRowSymmetryCount += 1
        }
    }

    /**
     * Returns null unless the current exercise is a dumbbell row. It scores the same running state
     * that recordDumbbellRowMetrics builds up.
     */
    private fun dumbbellRowMetrics(): DumbbellRowQualityMetrics? {
        if (!isDumbbellRow()) return null

        // Pull range peaks at an 80-degree minimum elbow angle and loses 100 points per 45 degrees
        // either way: 102.5 gives 50, and 125 or 35 gives 0. Elbow path loses 100 points per 45
        // degrees of deviation, so 9 gives 80. Torso tilt up to 60 degrees is free, then costs 100
        // points per 30 degrees, so 75 gives 50. A wrist offset of 0.45 gives 50. Speed up to 0.90
        // scores 100, and 1.35 gives 50. Symmetry is the plain average, and a zero count gives
        // null instead of dividing by zero. Return control needs a finite minimum angle and is
        // all-or-nothing: 100 if the pull flag was set, otherwise 0.
        val metrics = DumbbellRowQualityMetrics(
            workingSide = dumbbellRowWorkingSide,
            minimumElbowAngleDegrees = minDumbbellRowElbowAngle
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            maxElbowExtensionDegrees = maxDumbbellRowElbowExtension
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            pullRangeControlPercent = minDumbbellRowElbowAngle
                .takeIf { it.isFinite() }
                ?.let { angle ->
                    (100.0 - (kotlin.math.abs(angle - DUMBBELL_ROW_TARGET_PULL_ELBOW_ANGLE) / DUMBBELL_ROW_PULL_ANGLE_TOLERANCE) * 100.0).roundToInt()
                        .coerceIn(0, 100)
                },
            maxUpperArmTorsoAngleDegrees = maxDumbbellRowUpperArmTorsoAngle
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            maxElbowPathDeviationDegrees = maxDumbbellRowElbowPathDeviation
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            elbowPathControlPercent = maxDumbbellRowElbowPathDeviation
                .takeIf { it.isFinite() }
                ?.let { deviation ->
                    (100.0 - (deviation / DUMBBELL_ROW_ELBOW_PATH_TOLERANCE) * 100.0).roundToInt().coerceIn(0, 100)
                },
            maxTorsoAngleDegrees = maxDumbbellRowTorsoAngle
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 180.0),
            torsoControlPercent = maxDumbbellRowTorsoAngle
                .takeIf { it.isFinite() }
                ?.let { tilt ->
                    (100.0 - (maxOf(tilt - DUMBBELL_ROW_TORSO_COMFORT, 0.0) / DUMBBELL_ROW_TORSO_TOLERANCE) * 100.0)
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxWristLiftRatio = maxDumbbellRowWristLift
                .takeIf { it.isFinite() }
                ?.coerceIn(-10.0, 10.0),
            maxWristLateralOffsetRatio = maxDumbbellRowWristLateralOffset
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            wristStackControlPercent = maxDumbbellRowWristLateralOffset
                .takeIf { it.isFinite() }
                ?.let { offset ->
                    (100.0 - (offset / DUMBBELL_ROW_WRIST_OFFSET_TOLERANCE) * 100.0).roundToInt().coerceIn(0, 100)
                },
            armSymmetryPercent = dumbbellRowSymmetryCount
                .takeIf { it > 0 }
                ?.let { count ->
                    (dumbbellRowSymmetrySum / count).roundToInt().coerceIn(0, 100)
                },
            tempoControlPercent = maxDumbbellRowMovementSpeed
                .takeIf { it.isFinite() }
                ?.let { speed ->
                    (100.0 - (maxOf(speed - DUMBBELL_ROW_CONTROLLED_SPEED, 0.0) / DUMBBELL_ROW_FAST_SPEED_TOLERANCE) * 100.0)
                        .roundToInt()
                        .coerceIn(0, 100)
                },
            maxMovementSpeedRatio = maxDumbbellRowMovementSpeed
                .takeIf { it.isFinite() }
                ?.coerceIn(0.0, 10.0),
            returnControlPercent = minDumbbellRowElbowAngle
                .takeIf { it.isFinite() }
                ?.let { if (dumbbellRowPullSeen) 100 else 0 }
        )

        // As with the pushdown, a known working side alone is enough to return metrics. Only an
        // all-null set returns null.
        return if (listOf(
                metrics.workingSide,
                metrics.minimumElbowAngleDegrees,
                metrics.maxElbowExtensionDegrees,
                metrics.pullRangeControlPercent,
                metrics.maxUpperArmTorsoAngleDegrees,
                metrics.maxElbowPathDeviationDegrees,
                metrics.elbowPathControlPercent,
                metrics.maxTorsoAngleDegrees,
                metrics.torsoControlPercent,
                metrics.maxWristLiftRatio,
                metrics.maxWristLateralOffsetRatio,
                metrics.wristStackControlPercent,
                metrics.armSymmetryPercent,
                metrics.tempoControlPercent,
                metrics.maxMovementSpeedRatio,
                metrics.returnControlPercent
            ).any { it != null }
        ) {
            metrics
        } else {
            null
        }
    }

    /**
     * Works like the dumbbell-row symmetry but also compares wrist lift and lateral offset. The
     * lowest of up to four pair scores becomes the sample's value.
     */
    private fun bentOverRowSymmetryValue(sample: RepSample): Double? {
        // Percent agreement between a left and right reading, null unless both are finite.
        fun pairSymmetry(left: Double, right: Double): Double? {
            if (!left.isFinite() || !right.isFinite()) return null
            // The same 0.01 floor applies here, which matters because wrist ratios can both be
            // near zero. Values of 0.02 and 0.01 give 100 − 0.01 / 0.02 × 100 = 50.
            val scale = max(abs(left), abs(right)).coerceAtLeast(0.01)
            return (100.0 - abs(left - right) / scale * 100.0).coerceIn(0.0, 100.0)
        }

        return listOfNotNull(
            pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle),
            pairSymmetry(sample.leftUpperArmTorsoAngle, sample.rightUpperArmTorsoAngle),
            pairSymmetry(sample.leftWristLiftRatio, sample.rightWristLiftRatio),
            pairSymmetry(
                sample.leftWristLateralOffsetRatio,
                sample.rightWristLateralOffsetRatio
            )
        ).minOrNull()
    }

    /*
     * Accumulates form statistics for bent-over rows and pull-ups from a stream of RepSample frames,
     * and turns the row statistics into a BentOverRowQualityMetrics of raw extremes plus 0–100 control
     * scores. Each record method folds one sample into running minimums, maximums and symmetry sums
     * held in mutable fields. It skips any sample value that is not finite. The fields start as NaN or
     * zero, so reading metrics before any sample has been recorded yields nulls. State carries across
     * calls, so every sample must be recorded before the metrics are built.
     */
    /**
     * Folds one frame into the row statistics. Each metric is guarded on its own, so a frame with
     * some non-finite fields still updates the others.
     */
    private fun recordBentOverRowMetrics(sample: RepSample) {
        if (abs(sample.primaryAngle).isFinite()) {
            // primaryAngle feeds both extremes: its minimum is the tightest pull and its maximum
            // the fullest extension.
            minBentOverRowElbowAngle = if (abs(minBentOverRowElbowAngle).isFinite()) {
                min(minBentOverRowElbowAngle, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            maxBentOverRowElbowExtension = if (abs(maxBentOverRowElbowExtension).isFinite()) {
                max(maxBentOverRowElbowExtension, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            if (sample.primaryAngle <= BENT_OVER_ROW_PULL_ELBOW_ANGLE) {
                bentOverRowPullSeen = true
            }
        }
        if (abs(sample.torsoAngle).isFinite()) {
            minBentOverRowTorsoAngle = if (abs(minBentOverRowTorsoAngle).isFinite()) {
                min(minBentOverRowTorsoAngle, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
            maxBentOverRowTorsoAngle = if (abs(maxBentOverRowTorsoAngle).isFinite()) {
                max(maxBentOverRowTorsoAngle, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
            // Distance outside the 35–80 degree torso band, and zero inside it. For example, a
            // torso at 30 degrees gives 5, which hingeControlPercent turns into 100 - 5/20*100 =
            // 75.
            val hingeDeviation = when {
                sample.torsoAngle < BENT_OVER_ROW_HINGE_MIN -> BENT_OVER_ROW_HINGE_MIN - sample.torsoAngle
                sample.torsoAngle > BENT_OVER_ROW_HINGE_MAX -> sample.torsoAngle - BENT_OVER_ROW_HINGE_MAX
                else -> 0.0
            }
            maxBentOverRowHingeDeviation = maxFinite(maxBentOverRowHingeDeviation, hingeDeviation)
        }
        // Only the lowest back-rounding angle is kept, because scoring penalises only values below
        // 145.
        if (abs(sample.backRoundingAngle).isFinite()) {
            minBentOverRowBackRounding = if (abs(minBentOverRowBackRounding).isFinite()) {
                min(minBentOverRowBackRounding, sample.backRoundingAngle)
            } else {
                sample.backRoundingAngle
            }
        }
        if (abs(sample.neckForwardRatio).isFinite()) {
            maxBentOverRowNeckForward = maxFinite(maxBentOverRowNeckForward, sample.neckForwardRatio)
        }
        if (abs(sample.secondaryAngle).isFinite()) {
            // Applies the same band idea to secondaryAngle with limits of 45–135 degrees. For
            // example, 150 gives 15, later scored as 100 - 15/45*100 ≈ 67.
            val elbowPathDeviation = when {
                sample.secondaryAngle < BENT_OVER_ROW_ELBOW_PATH_MIN -> BENT_OVER_ROW_ELBOW_PATH_MIN - sample.secondaryAngle
                sample.secondaryAngle > BENT_OVER_ROW_ELBOW_PATH_MAX -> sample.secondaryAngle - BENT_OVER_ROW_ELBOW_PATH_MAX
                else -> 0.0
            }
            maxBentOverRowElbowPathDeviation = maxFinite(maxBentOverRowElbowPathDeviation, elbowPathDeviation)
        }
        if (abs(sample.wristLiftRatio).isFinite()) {
            maxBentOverRowWristLift = maxFinite(maxBentOverRowWristLift, sample.wristLiftRatio)
        }
        // Uses the absolute value, so drift to either side counts the same.
        if (abs(sample.wristLateralOffsetRatio).isFinite()) {
            maxBentOverRowWristLateralOffset = maxFinite(
                maxBentOverRowWristLateralOffset,
                abs(sample.wristLateralOffsetRatio)
            )
        }
        // Needs a finite current hip, a finite start hip and a start torso length above 0.001. If
        // any is missing, the frame leaves hip travel untouched.
        if (abs(sample.hipY).isFinite() && abs(bentOverRowStartHipY).isFinite() && abs(bentOverRowStartTorsoLength).isFinite() && bentOverRowStartTorsoLength > 0.001) {
            // For example, a hip 0.02 away from its start with a torso length of 0.4 gives 0.05,
            // which scores 100 - 0.05/0.10*100 = 50. The ratio is clamped to 0–10 before folding.
            val hipTravel = abs(sample.hipY - bentOverRowStartHipY) / bentOverRowStartTorsoLength
            maxBentOverRowHipTravel = maxFinite(
                maxBentOverRowHipTravel,
                hipTravel.coerceIn(0.0, 10.0)
            )
        }
        if (abs(sample.movementSpeedRatio).isFinite()) {
            maxBentOverRowMovementSpeed = maxFinite(maxBentOverRowMovementSpeed, sample.movementSpeedRatio)
        }
        // Frames for which bentOverRowSymmetryValue returns null add nothing to either the sum or
        // the count.
        bentOverRowSymmetryValue(sample)?.let { symmetry ->
            bentOverRowSymmetrySum += symmetry
            bentOverRowSymmetryCount += 1
        }
    }

    /**
     * Returns null when isBentOverRow() is false or when every field would be null. Each percent
     * maps a recorded extreme linearly onto 100 at its ideal value and clamps the result to 0–100.
     */
    private fun bentOverRowMetrics(): BentOverRowQualityMetrics? {
        if (!isBentOverRow()) return null
        // An elbow minimum of 80 degrees scores 100 for pull range, and each degree away costs
        // 100/45; a minimum of 98 gives 60. Back neutrality loses 100/35 per degree below 145.
        // Neck control loses 100 for every 0.35 beyond 0.35. Tempo loses 100 for every 0.90 beyond
        // 0.90, so a peak speed of 1.35 gives 50. Return control is all or nothing.
        val sample = BentOverRowQualityMetrics(
            workingSide = bentOverRowWorkingSide,
            minimumElbowAngleDegrees = minBentOverRowElbowAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            maxElbowExtensionDegrees = maxBentOverRowElbowExtension.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            pullRangeControlPercent = minBentOverRowElbowAngle.takeIf { it.isFinite() }?.let { elbow ->
                (100.0 - (abs(elbow - BENT_OVER_ROW_TARGET_PULL_ELBOW_ANGLE) / BENT_OVER_ROW_PULL_ANGLE_TOLERANCE * 100.0)).roundToInt().coerceIn(0, 100)
            },
            minimumTorsoAngleDegrees = minBentOverRowTorsoAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            maxTorsoAngleDegrees = maxBentOverRowTorsoAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            hingeControlPercent = maxBentOverRowHingeDeviation.takeIf { it.isFinite() }?.let { deviation ->
                (100.0 - (deviation / BENT_OVER_ROW_HINGE_TOLERANCE * 100.0)).roundToInt().coerceIn(0, 100)
            },
            minimumBackRoundingAngleDegrees = minBentOverRowBackRounding.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            backNeutralityControlPercent = minBentOverRowBackRounding.takeIf { it.isFinite() }?.let { value ->
                val deviation = (BENT_OVER_ROW_MIN_NEUTRAL_BACK_ANGLE - value).coerceAtLeast(0.0)
                (100.0 - (deviation / BENT_OVER_ROW_BACK_NEUTRAL_TOLERANCE * 100.0)).roundToInt().coerceIn(0, 100)
            },
            maxNeckForwardRatio = maxBentOverRowNeckForward.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            neckControlPercent = maxBentOverRowNeckForward.takeIf { it.isFinite() }?.let { forward ->
                val deviation = (forward - BENT_OVER_ROW_NECK_COMFORT).coerceAtLeast(0.0)
                (100.0 - (deviation / BENT_OVER_ROW_NECK_TOLERANCE * 100.0)).roundToInt().coerceIn(0, 100)
            },
            maxElbowPathDeviationDegrees = maxBentOverRowElbowPathDeviation.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            elbowPathControlPercent = maxBentOverRowElbowPathDeviation.takeIf { it.isFinite() }?.let { deviation ->
                (100.0 - (deviation / BENT_OVER_ROW_ELBOW_PATH_TOLERANCE * 100.0)).roundToInt().coerceIn(0, 100)
            },
            maxWristLiftRatio = maxBentOverRowWristLift.takeIf { it.isFinite() }?.coerceIn(-10.0, 10.0),
            maxWristLateralOffsetRatio = maxBentOverRowWristLateralOffset.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            wristPathControlPercent = maxBentOverRowWristLateralOffset.takeIf { it.isFinite() }?.let { offset ->
                (100.0 - (offset / BENT_OVER_ROW_WRIST_OFFSET_TOLERANCE * 100.0)).roundToInt().coerceIn(0, 100)
            },
            maxHipTravelRatio = maxBentOverRowHipTravel.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            hipStabilityControlPercent = maxBentOverRowHipTravel.takeIf { it.isFinite() }?.let { travel ->
                (100.0 - (travel / BENT_OVER_ROW_HIP_TRAVEL_TOLERANCE * 100.0)).roundToInt().coerceIn(0, 100)
            },
            armSymmetryPercent = bentOverRowSymmetryCount.takeIf { it > 0 }?.let { count ->
                (bentOverRowSymmetrySum / count).roundToInt().coerceIn(0, 100)
            },
            tempoControlPercent = maxBentOverRowMovementSpeed.takeIf { it.isFinite() }?.let { speed ->
                val excess = (speed - BENT_OVER_ROW_CONTROLLED_SPEED).coerceAtLeast(0.0)
                (100.0 - (excess / BENT_OVER_ROW_FAST_SPEED_TOLERANCE * 100.0)).roundToInt().coerceIn(0, 100)
            },
            maxMovementSpeedRatio = maxBentOverRowMovementSpeed.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            returnControlPercent = maxBentOverRowElbowExtension.takeIf { it.isFinite() }?.let { extension ->
                if (bentOverRowPullSeen && extension >= BENT_OVER_ROW_TOP_ELBOW_ANGLE) 100 else 0
            }
        )
        // Only report the metrics when at least one of them could be computed.
        return sample.takeIf {
            // The nulls come only from NaN sentinels, a zero symmetry count or a null working
            // side. A tracker that has recorded no samples therefore returns null here.
            listOf(
                it.workingSide,
                it.minimumElbowAngleDegrees,
                it.maxElbowExtensionDegrees,
                it.pullRangeControlPercent,
                it.minimumTorsoAngleDegrees,
                it.maxTorsoAngleDegrees,
                it.hingeControlPercent,
                it.minimumBackRoundingAngleDegrees,
                it.backNeutralityControlPercent,
                it.maxNeckForwardRatio,
                it.neckControlPercent,
                it.maxElbowPathDeviationDegrees,
                it.elbowPathControlPercent,
                it.maxWristLiftRatio,
                it.maxWristLateralOffsetRatio,
                it.wristPathControlPercent,
                it.maxHipTravelRatio,
                it.hipStabilityControlPercent,
                it.armSymmetryPercent,
                it.tempoControlPercent,
                it.maxMovementSpeedRatio,
                it.returnControlPercent
            ).any { value -> value != null }
        }
    }

    /**
     * Scores left/right balance as the worst of up to three pair similarities, so one lopsided
     * pair lowers the whole frame. It returns null only when no pair is fully finite.
     */
    private fun pullUpSymmetryValue(sample: RepSample): Double? {
        // Percentage similarity of a left/right pair, or null if either side is not finite.
        fun pairSymmetry(left: Double, right: Double): Double? {
            if (!abs(left).isFinite() || !abs(right).isFinite()) return null
            // Dividing by the larger magnitude makes the score relative, and the 0.01 floor avoids
            // division by zero when both sides are near zero. For example, elbows at 90 and 81
            // give 100 - 9/90*100 = 90.
            val scale = max(abs(left), abs(right)).coerceAtLeast(0.01)
            return (100.0 - abs(left - right) / scale * 100.0).coerceIn(0.0, 100.0)
        }
        return listOfNotNull(
            pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle),
            pairSymmetry(sample.leftUpperArmTorsoAngle, sample.rightUpperArmTorsoAngle),
            pairSymmetry(sample.leftWristLiftRatio, sample.rightWristLiftRatio)
        ).minOrNull()
    }

    /**
     * Pull-up counterpart of recordBentOverRowMetrics, with the same per-field guards. It also
     * tracks head-over-hands, body rise, upper-arm angle and grip width extremes.
     */
    private fun recordPullUpMetrics(sample: RepSample) {
        if (abs(sample.primaryAngle).isFinite()) {
            minPullUpElbowAngle = if (abs(minPullUpElbowAngle).isFinite()) {
                min(minPullUpElbowAngle, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            maxPullUpElbowExtension = if (abs(maxPullUpElbowExtension).isFinite()) {
                max(maxPullUpElbowExtension, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            // A finite elbow at 105 degrees or less marks the top of the pull as reached. This
            // threshold is looser than the row's 95.
            if (sample.primaryAngle <= PULL_UP_BOTTOM_ELBOW_ANGLE) {
                pullUpTopSeen = true
            }
        }
        if (abs(sample.headOverHandsRatio).isFinite()) {
            maxPullUpHeadOverHands = maxFinite(maxPullUpHeadOverHands, sample.headOverHandsRatio)
        }
        if (abs(sample.shoulderY).isFinite() && abs(pullUpStartShoulderY).isFinite() && abs(pullUpStartTorsoLength).isFinite() && pullUpStartTorsoLength > 0.001) {
            // Start minus current, so a y smaller than at the start counts as rise and a larger y
            // clamps to 0. For example, a start of 0.5, a current value of 0.3 and a torso length
            // of 0.4 give 0.5.
            val bodyRise = ((pullUpStartShoulderY - sample.shoulderY) / pullUpStartTorsoLength)
                .coerceIn(0.0, 10.0)
            maxPullUpBodyRise = maxFinite(maxPullUpBodyRise, bodyRise)
        }
        if (abs(sample.upperArmTorsoAngle).isFinite()) {
            maxPullUpUpperArmTorsoAngle = maxFinite(
                maxPullUpUpperArmTorsoAngle,
                abs(sample.upperArmTorsoAngle)
            )
        }
        if (abs(sample.secondaryAngle).isFinite()) {
            val elbowPathDeviation = when {
                sample.secondaryAngle < PULL_UP_ELBOW_PATH_MIN -> PULL_UP_ELBOW_PATH_MIN - sample.secondaryAngle
                // The pull-up band tops out at 130 degrees, rather than the row's 135.
                sample.secondaryAngle > PULL_UP_ELBOW_PATH_MAX -> sample.secondaryAngle - PULL_UP_ELBOW_PATH_MAX
                else -> 0.0
            }
            maxPullUpElbowPathDeviation = maxFinite(maxPullUpElbowPathDeviation, elbowPathDeviation)
        }
        if (abs(sample.torsoAngle).isFinite()) {
            // Torso lean is stored as a magnitude, so leaning either way counts equally.
            maxPullUpTorsoAngle = maxFinite(maxPullUpTorsoAngle, abs(sample.torsoAngle))
        }
        if (abs(sample.wristLateralOffsetRatio).isFinite()) {
            maxPullUpWristLateralOffset = maxFinite(
                maxPullUpWristLateralOffset,
                abs(sample.wristLateralOffsetRatio)
            )
        }
        if (abs(sample.gripWidthRatio).isFinite()) {
            maxPullUpGripWidth = maxFinite(maxPullUpGripWidth, sample.gripWidthRatio)
        }
        if (abs(sample.movementSpeedRatio).isFinite()) {
            maxPullUpMovementSpeed = maxFinite(maxPullUpMovementSpeed, sample.movementSpeedRatio)
        }
        // The mean of these per-frame worst-pair scores is later the sum divided by the count.
        // Frames with no finite pair are left out.
        pullUpSymmetryValue(sample)?.let { symmetry ->
            pullUpSymmetrySum += symmetry
            pullUpSymmetryCount += 1
        }
    }



    // ---- Pull-up specific ----
    // Chin-to-bar proxy: head height over the hands.
    // Max body rise toward the bar.
    // Max angle between upper arm and torso.
    // Elbow path proxy: max deviation from the ideal path.
    // Torso steadiness: max torso angle; smaller is better.

    // ---- Face pull specific ----
    // Face-pull proxy: minimum wrist-to-face distance ratio.
    // Max angle between upper arm and torso.
    // Elbow path: max deviation of the secondary angle outside the 55–130° band.
    // Max wrist separation ratio.
    // Torso steadiness proxy: max absolute torso angle.

    /*
     * Collects per-rep extremes and symmetry averages from pose samples for pull-ups and face pulls,
     * then turns them into clamped raw values and 0–100 control scores. recordFacePullMetrics folds
     * each RepSample into the running face-pull min/max fields and a symmetry sum and count. Its
     * symmetry figure comes from facePullSymmetryValue, which keeps the weakest of several left/right
     * pair scores. pullUpMetrics reads the pull-up fields only while isPullUp is true and packs each
     * finite value, with its score, into PullUpQualityMetrics. All of this state lives in the private
     * fields and carries over between calls.
     */
    private fun pullUpMetrics(): PullUpQualityMetrics? {
        if (!isPullUp()) return null
        // takeIf turns a non-finite value into null, so that field becomes null instead of NaN;
        // finite values are clamped into the output range.
        val lockoutMin = minPullUpElbowAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0)
        val lockoutMax = maxPullUpElbowExtension.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0)
        // The score peaks at 80° and loses 100 points per 45° away from it, e.g. a minimum of
        // 62.5° gives 100 − 17.5/45·100 ≈ 61.
        val pullRange = minPullUpElbowAngle.takeIf { it.isFinite() }?.let {
            (100.0 - (kotlin.math.abs(it - PULL_UP_TARGET_PULL_ELBOW_ANGLE) / PULL_UP_PULL_ANGLE_TOLERANCE * 100.0)).roundToInt().coerceIn(0, 100)
        }
        val chin = maxPullUpHeadOverHands.takeIf { it.isFinite() }?.coerceIn(-10.0, 10.0)
        // The score peaks at a ratio of 0.10 and reaches 0 at ±0.20 from it, e.g. 0.20 gives 100 −
        // 0.10/0.20·100 = 50.
        val chinClearance = maxPullUpHeadOverHands.takeIf { it.isFinite() }?.let {
            (100.0 - kotlin.math.abs(it - PULL_UP_HEAD_CLEARANCE_TARGET) / PULL_UP_HEAD_CLEARANCE_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100)
        }
        val rise = maxPullUpBodyRise.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        // The score rises linearly and caps at 100 from a rise of 0.25 up, e.g. 0.10 gives 40.
        val riseControl = maxPullUpBodyRise.takeIf { it.isFinite() }?.let {
            (it / PULL_UP_BODY_RISE_TARGET * 100.0).roundToInt().coerceIn(0, 100)
        }
        val armTorso = maxPullUpUpperArmTorsoAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0)
        val elbowPath = maxPullUpElbowPathDeviation.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0)
        // The score reaches 0 at 45° of deviation, e.g. 9° gives 80.
        val elbowPathControl = maxPullUpElbowPathDeviation.takeIf { it.isFinite() }?.let {
            (100.0 - it / PULL_UP_ELBOW_PATH_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100)
        }
        val torso = maxPullUpTorsoAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0)
        // The score reaches 0 at 30° of torso angle, e.g. 6° gives 80.
        val torsoControl = maxPullUpTorsoAngle.takeIf { it.isFinite() }?.let {
            (100.0 - it / PULL_UP_TORSO_ANGLE_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100)
        }
        val wristPath = maxPullUpWristLateralOffset.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        // The score reaches 0 at an offset of 0.90, e.g. 0.27 gives 70.
        val wristPathControl = maxPullUpWristLateralOffset.takeIf { it.isFinite() }?.let {
            (100.0 - it / PULL_UP_WRIST_OFFSET_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100)
        }
        val gripWidth = maxPullUpGripWidth.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        val symmetry = if (pullUpSymmetryCount > 0) (pullUpSymmetrySum / pullUpSymmetryCount).roundToInt().coerceIn(0, 100) else null
        // Speeds up to 0.90 keep 100, and the score then falls to 0 at 1.80, e.g. 1.35 gives 100 −
        // 0.45/0.90·100 = 50.
        val tempoControl = maxPullUpMovementSpeed.takeIf { it.isFinite() }?.let {
            (100.0 - (kotlin.math.max(it - PULL_UP_CONTROLLED_SPEED, 0.0) / PULL_UP_FAST_SPEED_TOLERANCE * 100.0)).roundToInt().coerceIn(0, 100)
        }
        val movementSpeed = maxPullUpMovementSpeed.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        val metrics = PullUpQualityMetrics(
            workingSide = pullUpWorkingSide,
            minimumElbowAngleDegrees = lockoutMin,
            maxElbowExtensionDegrees = lockoutMax,
            pullRangeControlPercent = pullRange,
            maxHeadOverHandsRatio = chin,
            topClearanceControlPercent = chinClearance,
            maxBodyRiseRatio = rise,
            bodyRiseControlPercent = riseControl,
            maxUpperArmTorsoAngleDegrees = armTorso,
            maxElbowPathDeviationDegrees = elbowPath,
            elbowPathControlPercent = elbowPathControl,
            maxTorsoAngleDegrees = torso,
            torsoControlPercent = torsoControl,
            maxWristLateralOffsetRatio = wristPath,
            wristPathControlPercent = wristPathControl,
            gripWidthRatio = gripWidth,
            armSymmetryPercent = symmetry,
            tempoControlPercent = tempoControl,
            maxMovementSpeedRatio = movementSpeed,
            returnControlPercent = if (minPullUpElbowAngle.isFinite()) if (pullUpTopSeen) 100 else 0 else null
        )
        // The metrics object is returned unless every one of its fields is null.
        return if (listOf(metrics.workingSide, metrics.minimumElbowAngleDegrees, metrics.maxElbowExtensionDegrees, metrics.pullRangeControlPercent, metrics.maxHeadOverHandsRatio, metrics.topClearanceControlPercent, metrics.maxBodyRiseRatio, metrics.bodyRiseControlPercent, metrics.maxUpperArmTorsoAngleDegrees, metrics.maxElbowPathDeviationDegrees, metrics.elbowPathControlPercent, metrics.maxTorsoAngleDegrees, metrics.torsoControlPercent, metrics.maxWristLateralOffsetRatio, metrics.wristPathControlPercent, metrics.gripWidthRatio, metrics.armSymmetryPercent, metrics.tempoControlPercent, metrics.maxMovementSpeedRatio, metrics.returnControlPercent).any { it != null }) metrics else null
    }

    /**
     * Returns 100 minus the left/right gap as a percent of the larger magnitude, e.g. 90 and 81
     * give 100 − 9/90·100 = 90. The 0.01 floor on the scale avoids dividing by zero when both
     * sides are near 0.
     */
    private fun facePullPairSymmetry(left: Double, right: Double): Double? {
        if (left.isFinite().not() || right.isFinite().not()) return null
        val scale = maxOf(kotlin.math.abs(left), kotlin.math.abs(right)).coerceAtLeast(0.01)
        return (100.0 - kotlin.math.abs(left - right) / scale * 100.0).coerceIn(0.0, 100.0)
    }

    private fun facePullSymmetryValue(sample: RepSample): Double? {
        // Pairs with a non-finite side drop out of the list. Wrist level difference is scored on
        // its own and reaches 0 at 0.28, e.g. 0.07 gives 75.
        val scores = listOfNotNull(
            facePullPairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle),
            facePullPairSymmetry(sample.leftUpperArmTorsoAngle, sample.rightUpperArmTorsoAngle),
            facePullPairSymmetry(sample.leftWristLiftRatio, sample.rightWristLiftRatio),
            sample.wristLevelDifferenceRatio.takeIf { it.isFinite() }?.let {
                (100.0 - it / FACE_PULL_WRIST_LEVEL_TOLERANCE * 100.0).coerceIn(0.0, 100.0)
            }
        )
        // Taking the minimum makes the weakest pair decide the sample's symmetry. An empty list
        // gives null, so the sample is left out of the average.
        return scores.minOrNull()
    }

    private fun recordFacePullMetrics(sample: RepSample) {
        if (sample.primaryAngle.isFinite()) {
            // Any non-finite sample angle is skipped by the enclosing check, so the running min
            // and max only ever see finite readings.
            minFacePullElbowAngle = if (minFacePullElbowAngle.isFinite()) kotlin.math.min(minFacePullElbowAngle, sample.primaryAngle) else sample.primaryAngle
            maxFacePullElbowExtension = if (maxFacePullElbowExtension.isFinite()) kotlin.math.max(maxFacePullElbowExtension, sample.primaryAngle) else sample.primaryAngle
            // An elbow at or below 105° counts as the pulled position.
            if (sample.primaryAngle <= 105) facePullPullSeen = true
        }
        // The smaller the ratio, the closer the wrists came to the face, which is why this keeps
        // the minimum.
        if (sample.faceToWristDistanceRatio.isFinite()) {
            minFacePullFaceDistance = if (minFacePullFaceDistance.isFinite()) minOf(minFacePullFaceDistance, sample.faceToWristDistanceRatio) else sample.faceToWristDistanceRatio
        }
        // The absolute value is taken so that a negative angle of the same size counts the same
        // toward the maximum.
        if (sample.upperArmTorsoAngle.isFinite()) maxFacePullUpperArmTorsoAngle = maxFinite(maxFacePullUpperArmTorsoAngle, kotlin.math.abs(sample.upperArmTorsoAngle))
        if (sample.secondaryAngle.isFinite()) {
            // Ideal forward-ish track band: 55–130°.
            val deviation = when {
                // Only the distance outside the band counts, e.g. 40° gives 15, 140° gives 10 and
                // 90° gives 0.
                sample.secondaryAngle < FACE_PULL_ELBOW_PATH_MIN -> FACE_PULL_ELBOW_PATH_MIN - sample.secondaryAngle
                sample.secondaryAngle > FACE_PULL_ELBOW_PATH_MAX -> sample.secondaryAngle - FACE_PULL_ELBOW_PATH_MAX
                else -> 0.0
            }
            maxFacePullElbowPathDeviation = maxFinite(maxFacePullElbowPathDeviation, deviation)
        }
        if (sample.wristSeparationRatio.isFinite()) maxFacePullWristSeparation = maxFinite(maxFacePullWristSeparation, sample.wristSeparationRatio)
        // Leaning either way counts equally because the absolute torso angle is tracked.
        if (sample.torsoAngle.isFinite()) maxFacePullTorsoAngle = maxFinite(maxFacePullTorsoAngle, kotlin.math.abs(sample.torsoAngle))
        if (sample.wristLateralOffsetRatio.isFinite()) maxFacePullWristLateralOffset = maxFinite(maxFacePullWristLateralOffset, kotlin.math.abs(sample.wristLateralOffsetRatio))
        if (sample.movementSpeedRatio.isFinite()) maxFacePullMovementSpeed = maxFinite(maxFacePullMovementSpeed, sample.movementSpeedRatio)
        // Each sample adds to the sum and count only when at least one of its pair scores was
        // computable.
        facePullSymmetryValue(sample)?.let {
            facePullSymmetrySum += it
            facePullSymmetryCount += 1
        }
    }




    /*
     * Tracks per-rep form for push-ups, dips and face pulls by folding a stream of RepSample readings
     * into running extremes, then turns those extremes into bounded degree, ratio and 0–100 percent
     * scores. Every extreme starts as NaN, meaning "no finite reading yet", so each record step
     * replaces NaN with the first finite value and keeps the min or max after that. Arm symmetry is
     * kept instead as a running sum and count, so its score is a mean over samples. The metrics
     * builders return null unless isDips() or isFacePull() holds, and also return null when every
     * field would be empty.
     */
    /**
     * Builds the face-pull report from the tracked extremes; each score is null when its source
     * value is still NaN.
     */
    private fun facePullMetrics(): FacePullQualityMetrics? {
        if (!isFacePull()) return null

        val metrics = FacePullQualityMetrics(
            workingSide = facePullWorkingSide,
            minimumElbowAngleDegrees = minFacePullElbowAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            maxElbowExtensionDegrees = maxFacePullElbowExtension.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            pullRangeControlPercent = minFacePullElbowAngle.takeIf { it.isFinite() }?.let { elbow ->
                (100.0 - abs(elbow - FACE_PULL_TARGET_ELBOW_ANGLE) / FACE_PULL_PULL_ANGLE_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100)
            },
            minimumFaceToWristDistanceRatio = minFacePullFaceDistance.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            faceHeightControlPercent = minFacePullFaceDistance.takeIf { it.isFinite() }?.let { distance ->
                (100.0 - max(distance - FACE_PULL_FACE_DISTANCE_TARGET, 0.0) / FACE_PULL_FACE_DISTANCE_TOLERANCE * 100.0)
                    .roundToInt()
                    .coerceIn(0, 100)
            },
            maxUpperArmTorsoAngleDegrees = maxFacePullUpperArmTorsoAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            maxElbowPathDeviationDegrees = maxFacePullElbowPathDeviation.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            elbowPathControlPercent = maxFacePullElbowPathDeviation.takeIf { it.isFinite() }?.let { deviation ->
                (100.0 - deviation / FACE_PULL_ELBOW_PATH_TOLERANCE * 100.0)
                    .roundToInt()
                    .coerceIn(0, 100)
            },
            maxWristSeparationRatio = maxFacePullWristSeparation.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            shoulderRotationControlPercent = maxFacePullWristSeparation.takeIf { it.isFinite() }?.let { separation ->
                (100.0 - abs(separation - FACE_PULL_WRIST_SEPARATION_TARGET) / FACE_PULL_WRIST_SEPARATION_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxTorsoAngleDegrees = maxFacePullTorsoAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            torsoControlPercent = maxFacePullTorsoAngle.takeIf { it.isFinite() }?.let { angle ->
                (100.0 - angle / FACE_PULL_TORSO_ANGLE_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxWristLateralOffsetRatio = maxFacePullWristLateralOffset.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            wristPathControlPercent = maxFacePullWristLateralOffset.takeIf { it.isFinite() }?.let { offset ->
                (100.0 - offset / FACE_PULL_WRIST_OFFSET_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100)
            },
            armSymmetryPercent = if (facePullSymmetryCount > 0) {
                (facePullSymmetrySum / facePullSymmetryCount.toDouble()).roundToInt().coerceIn(0, 100)
            } else {
                null
            },
            tempoControlPercent = maxFacePullMovementSpeed.takeIf { it.isFinite() }?.let { speed ->
                (100.0 - max(speed - FACE_PULL_CONTROLLED_SPEED, 0.0) /
                    FACE_PULL_FAST_SPEED_TOLERANCE * 100.0)
                    .roundToInt()
                    .coerceIn(0, 100)
            },
            maxMovementSpeedRatio = maxFacePullMovementSpeed.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            returnControlPercent = minFacePullElbowAngle.takeIf { it.isFinite() }?.let { if (facePullPullSeen) 100 else 0 },
        )
        // A report whose fields are all null counts as "nothing measured" and becomes null; a set
        // workingSide alone is enough to keep it.
        return if (
            listOf(
                metrics.workingSide,
                metrics.minimumElbowAngleDegrees,
                metrics.maxElbowExtensionDegrees,
                metrics.pullRangeControlPercent,
                metrics.minimumFaceToWristDistanceRatio,
                metrics.faceHeightControlPercent,
                metrics.maxUpperArmTorsoAngleDegrees,
                metrics.maxElbowPathDeviationDegrees,
                metrics.elbowPathControlPercent,
                metrics.maxWristSeparationRatio,
                metrics.shoulderRotationControlPercent,
                metrics.maxTorsoAngleDegrees,
                metrics.torsoControlPercent,
                metrics.maxWristLateralOffsetRatio,
                metrics.wristPathControlPercent,
                metrics.armSymmetryPercent,
                metrics.tempoControlPercent,
                metrics.maxMovementSpeedRatio,
                metrics.returnControlPercent,
            ).any { it != null }
        ) {
            metrics
        } else {
            null
        }
    }

    // Percent agreement between a left and right value; null when either side is not finite.
    private fun pairSymmetry(left: Double, right: Double): Double? {
        // Returns null so the caller can drop the pair; dipsSymmetryValue uses listOfNotNull to do
        // this.
        if (!left.isFinite() || !right.isFinite()) return null
        // The 0.01 floor keeps the division defined when both values are zero; in that case the
        // difference is 0 and the result is 100.
        val scale = max(max(abs(left), abs(right)), 0.01)
        // Relative difference against the larger magnitude, e.g. 100 and 90 give scale 100 and 100
        // − 10 = 90; opposite signs can exceed 100% difference and clamp to 0.
        return (100.0 - abs(left - right) / scale * 100.0).coerceIn(0.0, 100.0)
    }

    /**
     * Takes the worse of the elbow and upper-arm symmetries, so one lopsided joint lowers the
     * sample; null when neither pair is finite, and then the sample is not counted.
     */
    private fun dipsSymmetryValue(sample: RepSample): Double? =
        listOfNotNull(
            pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle),
            pairSymmetry(sample.leftUpperArmTorsoAngle, sample.rightUpperArmTorsoAngle),
        ).minOrNull()

    /**
     * Folds one dips sample into the running extremes; it must be called per sample before
     * dipsMetrics reads them.
     */
    private fun recordDipsMetrics(sample: RepSample) {
        if (sample.primaryAngle.isFinite()) {
            minDipsElbowAngle = if (minDipsElbowAngle.isFinite()) {
                min(minDipsElbowAngle, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            maxDipsElbowExtension = if (maxDipsElbowExtension.isFinite()) {
                max(maxDipsElbowExtension, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            // 95 degrees or less counts as reaching the bottom, even if the arm never extends
            // again afterwards.
            if (sample.primaryAngle <= DIPS_BOTTOM_ELBOW_ANGLE) {
                dipsBottomSeen = true
            }
        }
        // The drop needs a finite baseline and a torso length above 0.001 so the ratio does not
        // blow up on a tiny length.
        if (
            sample.shoulderY.isFinite() &&
            dipsStartShoulderY.isFinite() &&
            dipsStartTorsoLength.isFinite() &&
            dipsStartTorsoLength > 0.001
        ) {
            // Drop as a fraction of torso length, e.g. start 0.40, sample 0.49, torso 0.5 give
            // 0.18; a negative change clamps to 0.
            val drop = ((sample.shoulderY - dipsStartShoulderY) / dipsStartTorsoLength).coerceIn(0.0, 10.0)
            maxDipsShoulderDrop = maxFinite(maxDipsShoulderDrop, drop)
        }
        if (sample.secondaryAngle.isFinite()) {
            // Absolute values are tracked, so left or right path and lean count the same.
            maxDipsShoulderPathAngle = maxFinite(maxDipsShoulderPathAngle, abs(sample.secondaryAngle))
        }
        if (sample.torsoAngle.isFinite()) {
            maxDipsTorsoAngle = maxFinite(maxDipsTorsoAngle, abs(sample.torsoAngle))
        }
        if (sample.wristLateralOffsetRatio.isFinite()) {
            maxDipsWristLateralOffset = maxFinite(maxDipsWristLateralOffset, abs(sample.wristLateralOffsetRatio))
        }
        if (sample.movementSpeedRatio.isFinite()) {
            maxDipsMovementSpeed = maxFinite(maxDipsMovementSpeed, sample.movementSpeedRatio)
        }
        // Samples without a symmetry value change neither the sum nor the count, so they do not
        // dilute the mean.
        dipsSymmetryValue(sample)?.let {
            dipsSymmetrySum += it
            dipsSymmetryCount += 1
        }
    }

    /**
     * Builds the dips report; percent scores fall linearly from 100 as the tracked value moves
     * past its target and clamp to 0..100.
     */
    private fun dipsMetrics(): DipsQualityMetrics? {
        if (!isDips()) return null

        val metrics = DipsQualityMetrics(
            workingSide = dipsWorkingSide,
            minimumElbowAngleDegrees = minDipsElbowAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            maxElbowExtensionDegrees = maxDipsElbowExtension.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            depthControlPercent = maxDipsShoulderDrop.takeIf { it.isFinite() }?.let { drop ->
                (100.0 - abs(drop - DIPS_SHOULDER_DROP_TARGET) / DIPS_SHOULDER_DROP_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxShoulderDropRatio = maxDipsShoulderDrop.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            maxShoulderPathAngleDegrees = maxDipsShoulderPathAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            shoulderPathControlPercent = maxDipsShoulderPathAngle.takeIf { it.isFinite() }?.let { angle ->
                (100.0 - max(angle - DIPS_SHOULDER_PATH_COMFORT, 0.0) / DIPS_SHOULDER_PATH_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxTorsoAngleDegrees = maxDipsTorsoAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0),
            torsoControlPercent = maxDipsTorsoAngle.takeIf { it.isFinite() }?.let { angle ->
                (100.0 - angle / DIPS_TORSO_ANGLE_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxWristLateralOffsetRatio = maxDipsWristLateralOffset.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            wristStackControlPercent = maxDipsWristLateralOffset.takeIf { it.isFinite() }?.let { offset ->
                (100.0 - offset / DIPS_WRIST_OFFSET_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100)
            },
            armSymmetryPercent = if (dipsSymmetryCount > 0) {
                (dipsSymmetrySum / dipsSymmetryCount.toDouble()).roundToInt().coerceIn(0, 100)
            } else {
                null
            },
            tempoControlPercent = maxDipsMovementSpeed.takeIf { it.isFinite() }?.let { speed ->
                (100.0 - max(speed - DIPS_CONTROLLED_SPEED, 0.0) /
                    DIPS_FAST_SPEED_TOLERANCE * 100.0)
                    .roundToInt()
                    .coerceIn(0, 100)
            },
            maxMovementSpeedRatio = maxDipsMovementSpeed.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            returnControlPercent = minDipsElbowAngle.takeIf { it.isFinite() }?.let { if (dipsBottomSeen) 100 else 0 },
        )
        return if (
            listOf(
                metrics.workingSide,
                metrics.minimumElbowAngleDegrees,
                metrics.maxElbowExtensionDegrees,
                metrics.depthControlPercent,
                metrics.maxShoulderDropRatio,
                metrics.maxShoulderPathAngleDegrees,
                metrics.shoulderPathControlPercent,
                metrics.maxTorsoAngleDegrees,
                metrics.torsoControlPercent,
                metrics.maxWristLateralOffsetRatio,
                metrics.wristStackControlPercent,
                metrics.armSymmetryPercent,
                metrics.tempoControlPercent,
                metrics.maxMovementSpeedRatio,
                metrics.returnControlPercent,
            ).any { it != null }
        ) {
            metrics
        } else {
            null
        }
    }

    /**
     * Folds one push-up sample into its extremes, using the same NaN-as-unset seeding as the dips
     * fields.
     */
    private fun recordPushUpMetrics(sample: RepSample) {
        if (sample.primaryAngle.isFinite()) {
            minPushUpElbowAngle = if (minPushUpElbowAngle.isFinite()) {
                min(minPushUpElbowAngle, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            maxPushUpElbowExtension = if (maxPushUpElbowExtension.isFinite()) {
                max(maxPushUpElbowExtension, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
        }
        if (sample.secondaryAngle.isFinite()) {
            // Body-line deviation from a straight 180 degrees, e.g. 165 gives 15; angles above 180
            // count as 0.
            val deviation = max(180.0 - sample.secondaryAngle, 0.0)
            maxPushUpBodyLineDeviation = if (maxPushUpBodyLineDeviation.isFinite()) {
                max(maxPushUpBodyLineDeviation, deviation)
            } else {
                deviation
            }
        }
        if (sample.torsoAngle.isFinite()) {
            // The signed torso angle is kept as is, not its absolute value, so the largest
            // positive value wins.
            maxPushUpTorsoLean = if (maxPushUpTorsoLean.isFinite()) {
                max(maxPushUpTorsoLean, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
        }
        if (sample.wristLateralOffsetRatio.isFinite()) {
            // The magnitude is tracked, so offsets to either side are compared equally.
            val offset = abs(sample.wristLateralOffsetRatio)
            maxPushUpWristLateralOffset = if (maxPushUpWristLateralOffset.isFinite()) {
                max(maxPushUpWristLateralOffset, offset)
            } else {
                offset
            }
        }
    }


    /*
     * Accumulates per-rep form statistics for push-ups, incline push-ups, shoulder presses, bicep
     * curls and hammer curls, then turns them into quality metric objects. Record methods fold each
     * RepSample into running minimums, maximums, sums and counts held in the class fields, skipping
     * any non-finite reading. Builder methods later read that shared state, convert worst-case
     * deviations into 0 to 100 control percentages and return null when the exercise check fails or
     * nothing usable was captured. Samples for a rep must therefore be recorded before its builder
     * runs, and press and curl builders take their arm symmetry from the caller.
     */
    /**
     * Folds one incline push-up sample into the support-height min, max and running sum; a
     * non-finite ratio is ignored entirely, so the count stays in step with the sum.
     */
    private fun recordInclinePushUpMetrics(sample: RepSample) {
        if (!sample.inclineSupportHeightRatio.isFinite()) return
        // Clamping to plus or minus 10 stops one extreme reading from dominating the min, max and
        // mean.
        val value = sample.inclineSupportHeightRatio.coerceIn(-10.0, 10.0)
        // A non-finite stored extreme is treated as empty, so the first finite sample replaces it
        // instead of being compared against it.
        minInclineSupportHeight = if (minInclineSupportHeight.isFinite()) min(minInclineSupportHeight, value) else value
        maxInclineSupportHeight = if (maxInclineSupportHeight.isFinite()) max(maxInclineSupportHeight, value) else value
        inclineSupportHeightSum += value
        inclineSupportHeightCount += 1
    }

    /**
     * Each worst-case deviation is scaled against its own limit and clamped, for example a
     * body-line deviation of 7 gives 100 minus 20, that is 80, while 40 gives about -14, which is
     * clamped to 0.
     */
    private fun pushUpMetrics(): PushUpQualityMetrics? {
        if (!isPushUp()) return null
        val metrics = PushUpQualityMetrics(
            workingSide = pushUpWorkingSide,
            minimumElbowAngleDegrees = minPushUpElbowAngle.takeIf { it.isFinite() },
            maxElbowExtensionDegrees = maxPushUpElbowExtension.takeIf { it.isFinite() },
            bodyLineControlPercent = maxPushUpBodyLineDeviation.takeIf { it.isFinite() }
            ?.let { (100.0 - (it / 35.0 * 100.0)).roundToInt().coerceIn(0, 100) },
            torsoControlPercent = maxPushUpTorsoLean.takeIf { it.isFinite() }
            ?.let { (100.0 - (it / 45.0 * 100.0)).roundToInt().coerceIn(0, 100) },
            wristStackControlPercent = maxPushUpWristLateralOffset.takeIf { it.isFinite() }
            ?.let { (100.0 - (it / 0.65 * 100.0)).roundToInt().coerceIn(0, 100) },
            maxWristLateralOffsetRatio = maxPushUpWristLateralOffset.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        )
        // Returning null when every field is null lets callers tell "no data" apart from a metrics
        // object full of nulls.
        return if (metrics.workingSide == null &&
            metrics.minimumElbowAngleDegrees == null &&
            metrics.maxElbowExtensionDegrees == null &&
            metrics.bodyLineControlPercent == null &&
            metrics.torsoControlPercent == null &&
            metrics.wristStackControlPercent == null &&
            metrics.maxWristLateralOffsetRatio == null
        ) null else metrics
    }

    /**
     * The support-height control score penalizes the spread between the lowest and highest ratio,
     * for example min 0.2 and max 0.34 give a spread of 0.14, which is 40 percent of 0.35, so the
     * score is 60.
     */
    private fun inclinePushUpMetrics(): InclinePushUpQualityMetrics? {
        if (!isInclinePushUp()) return null
        // The wrist support ratio is the mean of the recorded samples, and the count check
        // prevents a zero-divide that would yield NaN.
        val metrics = InclinePushUpQualityMetrics(
            workingSide = inclinePushUpWorkingSide,
            wristSupportHeightRatio = inclineSupportHeightSum.takeIf { inclineSupportHeightCount > 0 && it.isFinite() }
            ?.let { it / inclineSupportHeightCount.toDouble() }
            ?.coerceIn(-10.0, 10.0),
            supportHeightControlPercent = if (minInclineSupportHeight.isFinite() && maxInclineSupportHeight.isFinite()) {
                (100.0 - ((maxInclineSupportHeight - minInclineSupportHeight) / 0.35 * 100.0))
                    .roundToInt()
                    .coerceIn(0, 100)
            } else {
                null
            }
        )
        // Null is returned only when the side, the mean ratio and the control score are all
        // absent.
        return if (metrics.workingSide == null &&
            metrics.wristSupportHeightRatio == null &&
            metrics.supportHeightControlPercent == null
        ) null else metrics
    }

    /**
     * Each tracked measure updates its own maximum independently, so a sample with a bad torso
     * angle can still contribute its wrist lift and elbow angle.
     */
    private fun recordShoulderPressMetrics(sample: RepSample) {
        if (sample.wristLiftRatio.isFinite()) {
            maxShoulderPressWristLift = if (maxShoulderPressWristLift.isFinite()) maxOf(maxShoulderPressWristLift, sample.wristLiftRatio) else sample.wristLiftRatio
        }
        if (sample.primaryAngle.isFinite()) {
            maxShoulderPressElbowExtension = if (maxShoulderPressElbowExtension.isFinite()) maxOf(maxShoulderPressElbowExtension, sample.primaryAngle) else sample.primaryAngle
        }
        if (sample.torsoAngle.isFinite()) {
            maxShoulderPressTorsoLean = if (maxShoulderPressTorsoLean.isFinite()) maxOf(maxShoulderPressTorsoLean, sample.torsoAngle) else sample.torsoAngle
        }
        if (sample.wristLateralOffsetRatio.isFinite()) {
            // Taking the absolute value makes a drift to either side count the same toward the
            // maximum offset.
            val offset = abs(sample.wristLateralOffsetRatio)
            maxShoulderPressWristLateralOffset = if (maxShoulderPressWristLateralOffset.isFinite()) {
                max(maxShoulderPressWristLateralOffset, offset)
            } else {
                offset
            }
        }
    }

    /**
     * Symmetry is not derived here; whatever percent the caller passes is copied straight into the
     * result and on its own keeps the result non-null.
     */
    private fun shoulderPressMetrics(symmetryPercent: Int?): ShoulderPressQualityMetrics? {
        if (!isShoulderPress()) return null
        // The wrist-stack score allows a wider offset than push-ups (0.9 versus 0.65), so an
        // offset of 0.45 scores 50, and the reported raw offset is clamped to 0 through 10.
        val metrics = ShoulderPressQualityMetrics(
            workingSide = shoulderPressWorkingSide,
            maxWristLiftRatio = maxShoulderPressWristLift.takeIf { it.isFinite() }?.coerceIn(-10.0, 10.0),
            maxElbowExtensionDegrees = maxShoulderPressElbowExtension.takeIf { it.isFinite() },
            torsoControlPercent = maxShoulderPressTorsoLean.takeIf { it.isFinite() }
            ?.let { (100.0 - (it / 35.0 * 100.0)).roundToInt().coerceIn(0, 100) },
            wristStackControlPercent = maxShoulderPressWristLateralOffset.takeIf { it.isFinite() }
            ?.let { (100.0 - (it / 0.9 * 100.0)).roundToInt().coerceIn(0, 100) },
            armSymmetryPercent = symmetryPercent,
            maxWristLateralOffsetRatio = maxShoulderPressWristLateralOffset.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        )
        return if (metrics.workingSide == null &&
            metrics.maxWristLiftRatio == null &&
            metrics.maxElbowExtensionDegrees == null &&
            metrics.torsoControlPercent == null &&
            metrics.wristStackControlPercent == null &&
            metrics.armSymmetryPercent == null &&
            metrics.maxWristLateralOffsetRatio == null
        ) null else metrics
    }

    /**
     * The elbow angle feeds both the minimum and maximum, so one sample sets both extremes when
     * they were empty, while upper-arm drift is stored as an absolute value.
     */
    private fun recordBicepCurlMetrics(sample: RepSample) {
        if (sample.primaryAngle.isFinite()) {
            minBicepCurlElbowAngle = if (minBicepCurlElbowAngle.isFinite()) min(minBicepCurlElbowAngle, sample.primaryAngle) else sample.primaryAngle
            maxBicepCurlElbowAngle = if (maxBicepCurlElbowAngle.isFinite()) max(maxBicepCurlElbowAngle, sample.primaryAngle) else sample.primaryAngle
        }
        if (sample.upperArmTorsoAngle.isFinite()) {
            maxBicepCurlElbowDrift = if (maxBicepCurlElbowDrift.isFinite()) {
                max(maxBicepCurlElbowDrift, abs(sample.upperArmTorsoAngle))
            } else {
                abs(sample.upperArmTorsoAngle)
            }
        }
        if (sample.torsoAngle.isFinite()) {
            maxBicepCurlTorsoLean = if (maxBicepCurlTorsoLean.isFinite()) max(maxBicepCurlTorsoLean, sample.torsoAngle) else sample.torsoAngle
        }
    }

    /**
     * An elbow drift of 10 degrees scores 75 against the 40-degree limit, and a torso lean of 6
     * degrees scores 80 against the 30-degree limit.
     */
    private fun bicepCurlMetrics(symmetryPercent: Int?): BicepCurlQualityMetrics? {
        if (!isBicepCurl()) return null
        val metrics = BicepCurlQualityMetrics(
            workingSide = bicepCurlWorkingSide,
            minimumElbowFlexionDegrees = minBicepCurlElbowAngle.takeIf { it.isFinite() },
            maxElbowExtensionDegrees = maxBicepCurlElbowAngle.takeIf { it.isFinite() },
            elbowPathControlPercent = maxBicepCurlElbowDrift.takeIf { it.isFinite() }
            ?.let { (100.0 - (it / 40.0 * 100.0)).roundToInt().coerceIn(0, 100) },
            torsoControlPercent = maxBicepCurlTorsoLean.takeIf { it.isFinite() }
            ?.let { (100.0 - (it / 30.0 * 100.0)).roundToInt().coerceIn(0, 100) },
            armSymmetryPercent = symmetryPercent,
            maxElbowDriftDegrees = maxBicepCurlElbowDrift.takeIf { it.isFinite() }
        )
        return if (metrics.workingSide == null &&
            metrics.minimumElbowFlexionDegrees == null &&
            metrics.maxElbowExtensionDegrees == null &&
            metrics.elbowPathControlPercent == null &&
            metrics.torsoControlPercent == null &&
            metrics.armSymmetryPercent == null &&
            metrics.maxElbowDriftDegrees == null
        ) null else metrics
    }

    /**
     * The result is the worst agreement among the four left and right pairs; pairs with a
     * non-finite side drop out, and the result is null when all four do.
     */
    private fun hammerCurlSymmetryValue(sample: RepSample): Double? {
        // Percent agreement between the left and right value; null when either is not finite.
        fun pairSymmetry(left: Double, right: Double): Double? {
            if (!left.isFinite() || !right.isFinite()) return null
            // The 0.01 floor avoids dividing by zero when both sides are near zero, for example
            // two readings of 0 give a difference of 0 and a symmetry of 100.
            val denom = max(abs(left), abs(right)).coerceAtLeast(0.01)
            // Opposite signs can push the ratio above 100 percent, for example 10 and -10 give 20
            // over 10, so the raw score of -100 is clamped to 0; 90 and 80 give about 88.9.
            return (100.0 - (abs(left - right) / denom * 100.0)).coerceIn(0.0, 100.0)
        }
        return listOfNotNull(
            pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle),
            pairSymmetry(sample.leftUpperArmTorsoAngle, sample.rightUpperArmTorsoAngle),
            pairSymmetry(sample.leftWristLiftRatio, sample.rightWristLiftRatio),
            pairSymmetry(sample.leftHammerGripProxyPercent, sample.rightHammerGripProxyPercent)
        ).minOrNull()
    }

    /**
     * Besides the elbow extremes and the peak flag, this keeps the largest drift, lean, wrist
     * offset and speed, the smallest grip proxy, and a running symmetry total for later averaging.
     */
    private fun recordHammerCurlMetrics(sample: RepSample) {
        if (sample.primaryAngle.isFinite()) {
            minHammerCurlElbowAngle = if (minHammerCurlElbowAngle.isFinite()) min(minHammerCurlElbowAngle, sample.primaryAngle) else sample.primaryAngle
            maxHammerCurlElbowAngle = if (maxHammerCurlElbowAngle.isFinite()) max(maxHammerCurlElbowAngle, sample.primaryAngle) else sample.primaryAngle
            if (sample.primaryAngle <= HAMMER_CURL_BOTTOM_ELBOW_ANGLE) hammerCurlPeakSeen = true
        }
        if (sample.upperArmTorsoAngle.isFinite()) {
            maxHammerCurlElbowDrift = maxFinite(maxHammerCurlElbowDrift, abs(sample.upperArmTorsoAngle))
        }
        if (sample.torsoAngle.isFinite()) {
            maxHammerCurlTorsoLean = maxFinite(maxHammerCurlTorsoLean, sample.torsoAngle)
        }
        if (sample.wristLateralOffsetRatio.isFinite()) {
            maxHammerCurlWristLateralOffset = maxFinite(maxHammerCurlWristLateralOffset, abs(sample.wristLateralOffsetRatio))
        }
        if (sample.hammerGripProxyPercent.isFinite()) {
            minHammerCurlGripProxy = if (minHammerCurlGripProxy.isFinite()) min(minHammerCurlGripProxy, sample.hammerGripProxyPercent) else sample.hammerGripProxyPercent
        }
        if (sample.movementSpeedRatio.isFinite()) {
            maxHammerCurlMovementSpeed = maxFinite(maxHammerCurlMovementSpeed, sample.movementSpeedRatio)
        }
        // Samples with no usable symmetry pair leave both sum and count unchanged, so they do not
        // drag the average toward zero.
        hammerCurlSymmetryValue(sample)?.let {
            hammerCurlSymmetrySum += it
            hammerCurlSymmetryCount++
        }
    }


    /*
     * Accumulates pose samples for one rep into form scores for hammer curls, lateral raises and front
     * raises. The record functions run once per sample and fold each reading into running extremes,
     * symmetry sums and peak flags held in the class's mutable fields. The metric builders read those
     * fields afterwards, turn each extreme into a 0–100 score by a linear penalty with a clamp, and
     * return null when the exercise doesn't match or no value was gathered. Every result reflects all
     * samples recorded since the fields were last set, so the record calls must come before the
     * builders.
     */
    /**
     * Builds hammer curl scores from the stored extremes. Returns null when the exercise isn't a
     * hammer curl or when every field comes out null.
     */
    private fun hammerCurlMetrics(): HammerCurlQualityMetrics? {
        if (!isHammerCurl()) return null
        val minElbow = minHammerCurlElbowAngle.takeIf(Double::isFinite)
        val maxElbow = maxHammerCurlElbowAngle.takeIf(Double::isFinite)
        // Scores how close the deepest flexion came to 55°, losing 100 points per 45° of distance:
        // 77.5° gives 100 − 22.5/45·100 = 50, and 10° or 100° give 0.
        val returnQuality = minElbow?.let { elbow ->
            (100.0 - (abs(elbow - HAMMER_CURL_TARGET_ELBOW_ANGLE) / HAMMER_CURL_RANGE_TOLERANCE) * 100.0).roundToInt().coerceIn(0, 100)
        }
        return HammerCurlQualityMetrics(
            workingSide = hammerCurlWorkingSide,
            minimumElbowFlexionDegrees = minElbow,
            maxElbowExtensionDegrees = maxElbow,
            curlRangeControlPercent = returnQuality,
            maxElbowDriftDegrees = maxHammerCurlElbowDrift.takeIf(Double::isFinite),
            elbowPathControlPercent = maxHammerCurlElbowDrift.takeIf(Double::isFinite)?.let { drift ->
                (100.0 - (drift / HAMMER_CURL_ELBOW_DRIFT_TOLERANCE) * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxTorsoLeanDegrees = maxHammerCurlTorsoLean.takeIf(Double::isFinite),
            torsoControlPercent = maxHammerCurlTorsoLean.takeIf(Double::isFinite)?.let { lean ->
                (100.0 - (lean / HAMMER_CURL_TORSO_TOLERANCE) * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxWristLateralOffsetRatio = maxHammerCurlWristLateralOffset.takeIf(Double::isFinite),
            wristPathControlPercent = maxHammerCurlWristLateralOffset.takeIf(Double::isFinite)?.let { offset ->
                (100.0 - (offset / HAMMER_CURL_WRIST_OFFSET_TOLERANCE) * 100.0).roundToInt().coerceIn(0, 100)
            },
            gripNeutralityProxyPercent = minHammerCurlGripProxy.takeIf(Double::isFinite)?.roundToInt()?.coerceIn(0, 100),
            armSymmetryPercent = if (hammerCurlSymmetryCount > 0) {
                (hammerCurlSymmetrySum / hammerCurlSymmetryCount)
                    .roundToInt()
                    .coerceIn(0, 100)
            } else {
                null
            },
            tempoControlPercent = maxHammerCurlMovementSpeed.takeIf(Double::isFinite)?.let { speed ->
                (100.0 - (speed - HAMMER_CURL_CONTROLLED_SPEED).coerceAtLeast(0.0) / HAMMER_CURL_FAST_SPEED_TOLERANCE * 100.0)
                    .roundToInt()
                    .coerceIn(0, 100)
            },
            maxMovementSpeedRatio = maxHammerCurlMovementSpeed.takeIf(Double::isFinite),
            returnControlPercent = minElbow?.let { if (hammerCurlPeakSeen) 100 else 0 },
        ).takeIf {
            listOf(
                it.workingSide,
                it.minimumElbowFlexionDegrees,
                it.maxElbowExtensionDegrees,
                it.curlRangeControlPercent,
                it.maxElbowDriftDegrees,
                it.elbowPathControlPercent,
                it.maxTorsoLeanDegrees,
                it.torsoControlPercent,
                it.maxWristLateralOffsetRatio,
                it.wristPathControlPercent,
                it.gripNeutralityProxyPercent,
                it.armSymmetryPercent,
                it.tempoControlPercent,
                it.maxMovementSpeedRatio,
                it.returnControlPercent,
            ).any { value -> value != null }
        }
    }

    /**
     * Folds one lateral raise sample into the running extremes, skipping any reading that is not
     * finite. kotlin.math max and min return NaN if either input is NaN, so a sample with one
     * wrist missing adds nothing to the wrist lift fields.
     */
    private fun recordLateralRaiseMetrics(sample: RepSample) {
        val armElevation = sample.maximumArmElevationAngle
        // The per-sample minimum is tracked by its maximum, which keeps the frame where the lower
        // arm was highest, that is, how high both arms got together at the top.
        val minimumArmElevation = sample.minimumArmElevationAngle
        if (armElevation.isFinite()) {
            maxLateralRaiseArmElevation = if (maxLateralRaiseArmElevation.isFinite()) {
                max(maxLateralRaiseArmElevation, armElevation)
            } else {
                armElevation
            }
        }
        if (minimumArmElevation.isFinite()) {
            maxLateralRaiseMinimumElevation = if (maxLateralRaiseMinimumElevation.isFinite()) {
                max(maxLateralRaiseMinimumElevation, minimumArmElevation)
            } else {
                minimumArmElevation
            }
        }
        val wristLift = max(sample.leftWristLiftRatio, sample.rightWristLiftRatio)
        val minimumWristLift = min(sample.leftWristLiftRatio, sample.rightWristLiftRatio)
        if (wristLift.isFinite()) {
            maxLateralRaiseWristLift = if (maxLateralRaiseWristLift.isFinite()) {
                max(maxLateralRaiseWristLift, wristLift)
            } else {
                wristLift
            }
        }
        if (minimumWristLift.isFinite()) {
            maxLateralRaiseMinimumWristLift = if (maxLateralRaiseMinimumWristLift.isFinite()) {
                max(maxLateralRaiseMinimumWristLift, minimumWristLift)
            } else {
                minimumWristLift
            }
        }
        if (sample.minimumElbowAngle.isFinite()) {
            minLateralRaiseElbowAngle = if (minLateralRaiseElbowAngle.isFinite()) {
                min(minLateralRaiseElbowAngle, sample.minimumElbowAngle)
            } else {
                sample.minimumElbowAngle
            }
        }
        // With its 0.0 start, negative torso angles never lower this value.
        if (sample.torsoAngle.isFinite()) {
            maxLateralRaiseTorsoLean = if (maxLateralRaiseTorsoLean.isFinite()) {
                max(maxLateralRaiseTorsoLean, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
        }
        if (sample.armElevationDifference.isFinite()) {
            maxLateralRaiseArmElevationDifference = if (maxLateralRaiseArmElevationDifference.isFinite()) {
                max(maxLateralRaiseArmElevationDifference, sample.armElevationDifference)
            } else {
                sample.armElevationDifference
            }
        }
    }

    /**
     * Builds lateral raise scores. Symmetry comes from the caller rather than from the fields
     * here.
     */
    private fun lateralRaiseMetrics(symmetryPercent: Int?): LateralRaiseQualityMetrics? {
        if (!isLateralRaise()) return null
        val minimumArm = maxLateralRaiseMinimumElevation.takeIf(Double::isFinite)
        val maxArm = maxLateralRaiseArmElevation.takeIf(Double::isFinite)
        // Needs both the top elevation and the lower arm's elevation. Any range from 65° to 115°
        // scores 100. Otherwise the larger shortfall or overshoot costs 4 points per degree: a
        // lower arm at 55° and a top at 120° give deviation 10 and a score of 60.
        val shoulderControl = if (minimumArm != null && maxArm != null) {
            val deviation = max(
                (65.0 - minimumArm).coerceAtLeast(0.0),
                (maxArm - 115.0).coerceAtLeast(0.0),
            )
            (100.0 - (deviation / 25.0) * 100.0).roundToInt().coerceIn(0, 100)
        } else {
            null
        }
        val metrics = LateralRaiseQualityMetrics(
            maxArmElevationDegrees = maxArm,
            minimumArmElevationAtTopDegrees = minimumArm,
            maxWristLiftRatio = maxLateralRaiseWristLift.takeIf(Double::isFinite)?.coerceIn(-10.0, 10.0),
            minimumWristLiftAtTopRatio = maxLateralRaiseMinimumWristLift.takeIf(Double::isFinite)?.coerceIn(-10.0, 10.0),
            minimumElbowAngleDegrees = minLateralRaiseElbowAngle.takeIf(Double::isFinite),
            shoulderHeightControlPercent = shoulderControl,
            elbowControlPercent = minLateralRaiseElbowAngle.takeIf(Double::isFinite)?.let { elbow ->
                (100.0 - (125.0 - elbow).coerceAtLeast(0.0) / 35.0 * 100.0).roundToInt().coerceIn(0, 100)
            },
            torsoControlPercent = maxLateralRaiseTorsoLean.takeIf(Double::isFinite)?.let { lean ->
                (100.0 - (lean / 30.0) * 100.0).roundToInt().coerceIn(0, 100)
            },
            armSymmetryPercent = symmetryPercent,
            maxArmElevationDifferenceDegrees = maxLateralRaiseArmElevationDifference.takeIf(Double::isFinite),
        )
        // Null only when every field, the passed-in symmetry included, is null.
        return metrics.takeIf {
            it.maxArmElevationDegrees != null ||
                it.minimumArmElevationAtTopDegrees != null ||
                it.maxWristLiftRatio != null ||
                it.minimumWristLiftAtTopRatio != null ||
                it.minimumElbowAngleDegrees != null ||
                it.shoulderHeightControlPercent != null ||
                it.elbowControlPercent != null ||
                it.torsoControlPercent != null ||
                it.armSymmetryPercent != null ||
                it.maxArmElevationDifferenceDegrees != null
        }
    }

    /**
     * Folds one front raise sample into the running extremes, the peak and return flags and the
     * symmetry sum.
     */
    private fun recordFrontRaiseMetrics(sample: RepSample) {
        val bestWristLift = max(sample.leftWristLiftRatio, sample.rightWristLiftRatio)
        val minimumWristLift = min(sample.leftWristLiftRatio, sample.rightWristLiftRatio)
        if (bestWristLift.isFinite()) {
            maxFrontRaiseWristLift = if (maxFrontRaiseWristLift.isFinite()) {
                max(maxFrontRaiseWristLift, bestWristLift)
            } else {
                bestWristLift
            }
            // Only the higher wrist needs to reach the peak threshold.
            if (bestWristLift >= FRONT_RAISE_TOP_LIFT) frontRaisePeakSeen = true
        }
        if (minimumWristLift.isFinite()) {
            maxFrontRaiseMinimumWristLift = if (maxFrontRaiseMinimumWristLift.isFinite()) {
                max(maxFrontRaiseMinimumWristLift, minimumWristLift)
            } else {
                minimumWristLift
            }
            // The return counts only after a peak. The test uses the higher wrist, so both wrists
            // must be down.
            if (frontRaisePeakSeen && bestWristLift <= FRONT_RAISE_RETURN_LIFT) frontRaiseReturnedToStart = true
        }
        if (sample.minimumElbowAngle.isFinite()) {
            minFrontRaiseElbowAngle = if (minFrontRaiseElbowAngle.isFinite()) {
                min(minFrontRaiseElbowAngle, sample.minimumElbowAngle)
            } else {
                sample.minimumElbowAngle
            }
        }
        if (sample.torsoAngle.isFinite()) {
            maxFrontRaiseTorsoAngle = if (maxFrontRaiseTorsoAngle.isFinite()) {
                max(maxFrontRaiseTorsoAngle, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
        }
        val wristOffset = max(sample.leftWristLateralOffsetRatio, sample.rightWristLateralOffsetRatio)
        if (wristOffset.isFinite()) {
            maxFrontRaiseWristLateralOffset = if (maxFrontRaiseWristLateralOffset.isFinite()) {
                max(maxFrontRaiseWristLateralOffset, wristOffset)
            } else {
                wristOffset
            }
        }
        if (sample.movementSpeedRatio.isFinite()) {
            maxFrontRaiseMovementSpeed = if (maxFrontRaiseMovementSpeed.isFinite()) {
                max(maxFrontRaiseMovementSpeed, sample.movementSpeedRatio)
            } else {
                sample.movementSpeedRatio
            }
        }
        // A sample's symmetry is the worse of wrist lift symmetry and elbow angle symmetry. For
        // example 80 and 95 give 80. If either pair is not finite the min is NaN, and the sample
        // is left out of the average.
        val pair = if (
            sample.leftWristLiftRatio.isFinite() &&
            sample.rightWristLiftRatio.isFinite()
        ) {
            min(
                pairSymmetryValue(sample.leftWristLiftRatio, sample.rightWristLiftRatio),
                pairSymmetryValue(sample.leftElbowAngle, sample.rightElbowAngle),
            )
        } else {
            Double.NaN
        }
        if (pair.isFinite()) {
            frontRaiseSymmetrySum += pair
            frontRaiseSymmetryCount += 1
        }
    }

    /**
     * Gives 100 minus the left–right gap as a percent of the larger magnitude, clamped to 0–100.
     * Lifts of 0.5 and 0.4 give 100 − 0.1/0.5·100 = 80.
     */
    private fun pairSymmetryValue(left: Double, right: Double): Double {
        if (!left.isFinite() || !right.isFinite()) return Double.NaN
        // The 0.01 floor keeps the divisor from being zero, so two zero readings give 100. Values
        // of 0.02 and −0.02 give a gap of 200%, which clamps to 0.
        val scale = max(abs(left), abs(right)).coerceAtLeast(0.01)
        return (100.0 - abs(left - right) / scale * 100.0).coerceIn(0.0, 100.0)
    }

    /*
     * Turns running per-sample extremes and sums, kept in NaN-initialised fields, into quality metrics
     * for three exercises: front raise, jumping jack and high knees. Each record method takes a
     * RepSample and only moves a field when the new reading is finite. The first finite reading seeds
     * the field, and later readings widen it with max or min. Each metrics builder returns null when
     * its exercise guard is false, or when every derived field comes out null. So a builder called
     * before any usable sample yields null rather than an all-empty object.
     */
    /**
     * Returns null when isFrontRaise() is false. Otherwise each percent maps one stored extreme
     * onto a 0–100 scale, rounds it, and clamps it, so scores far out of range become 0 or 100
     * instead of going negative.
     */
    private fun frontRaiseMetrics(): FrontRaiseQualityMetrics? {
        if (!isFrontRaise()) return null
        // Raw ratios are clamped to ±10 so a bad landmark reading cannot produce a huge value.
        // Angles are passed through unclamped.
        val metrics = FrontRaiseQualityMetrics(
            workingSide = frontRaiseWorkingSide,
            maxWristLiftRatio = maxFrontRaiseWristLift.takeIf { it.isFinite() }?.coerceIn(-10.0, 10.0),
            minimumWristLiftAtTopRatio = maxFrontRaiseMinimumWristLift.takeIf { it.isFinite() }?.coerceIn(-10.0, 10.0),
            shoulderHeightControlPercent = maxFrontRaiseMinimumWristLift.takeIf { it.isFinite() }
                ?.let { 100.0 - kotlin.math.abs(FRONT_RAISE_TOP_LIFT - it) / FRONT_RAISE_HEIGHT_TOLERANCE * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            minimumElbowAngleDegrees = minFrontRaiseElbowAngle.takeIf { it.isFinite() },
            elbowControlPercent = minFrontRaiseElbowAngle.takeIf { it.isFinite() }
                ?.let { angle -> 100.0 - (FRONT_RAISE_MIN_ELBOW_ANGLE - angle).coerceAtLeast(0.0) / FRONT_RAISE_ELBOW_TOLERANCE * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            maxTorsoAngleDegrees = maxFrontRaiseTorsoAngle.takeIf { it.isFinite() },
            torsoControlPercent = maxFrontRaiseTorsoAngle.takeIf { it.isFinite() }
                ?.let { angle -> 100.0 - angle / FRONT_RAISE_TORSO_TOLERANCE * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            maxWristLateralOffsetRatio = maxFrontRaiseWristLateralOffset.takeIf { it.isFinite() },
            wristPathControlPercent = maxFrontRaiseWristLateralOffset.takeIf { it.isFinite() }
                ?.let { offset -> 100.0 - offset / FRONT_RAISE_WRIST_OFFSET_TOLERANCE * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            armSymmetryPercent = frontRaiseSymmetryCount.takeIf { it > 0 }
                ?.let { frontRaiseSymmetrySum / it }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            maxMovementSpeedRatio = maxFrontRaiseMovementSpeed.takeIf { it.isFinite() },
            tempoControlPercent = maxFrontRaiseMovementSpeed.takeIf { it.isFinite() }
                ?.let { speed -> 100.0 - (speed - FRONT_RAISE_CONTROLLED_SPEED).coerceAtLeast(0.0) / FRONT_RAISE_FAST_SPEED_TOLERANCE * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            returnControlPercent = maxFrontRaiseWristLift.takeIf { it.isFinite() }
                ?.let { if (frontRaiseReturnedToStart) 100 else 0 },
        )
        // If every field is null, for example when no finite reading was stored and the working
        // side is unset, the whole metrics object is dropped and null is returned.
        return metrics.takeIf {
            listOf(
                it.workingSide,
                it.maxWristLiftRatio,
                it.minimumWristLiftAtTopRatio,
                it.shoulderHeightControlPercent,
                it.minimumElbowAngleDegrees,
                it.elbowControlPercent,
                it.maxTorsoAngleDegrees,
                it.torsoControlPercent,
                it.maxWristLateralOffsetRatio,
                it.wristPathControlPercent,
                it.armSymmetryPercent,
                it.maxMovementSpeedRatio,
                it.tempoControlPercent,
                it.returnControlPercent,
            ).any { value -> value != null }
        }
    }


    /**
     * Folds one sample into the jumping jack extremes and the synchronisation sum. Each reading
     * updates only when finite, so a frame with a missing landmark leaves earlier values
     * untouched.
     */
    private fun recordJumpingJackMetrics(sample: RepSample) {
        // Math.min and Math.max return NaN if either argument is NaN, so one missing arm makes
        // both values non-finite and the arm checks below skip this sample.
        val minimumArmLift = minOf(sample.leftArmLiftRatio, sample.rightArmLiftRatio)
        val maximumArmLift = maxOf(sample.leftArmLiftRatio, sample.rightArmLiftRatio)
        if (minimumArmLift.isFinite()) {
            maxJumpingJackMinimumArmLift = if (maxJumpingJackMinimumArmLift.isFinite()) {
                maxOf(maxJumpingJackMinimumArmLift, minimumArmLift)
            } else {
                minimumArmLift
            }
        }
        if (maximumArmLift.isFinite()) {
            maxJumpingJackArmLift = if (maxJumpingJackArmLift.isFinite()) {
                maxOf(maxJumpingJackArmLift, maximumArmLift)
            } else {
                maximumArmLift
            }
        }
        if (sample.ankleSpreadRatio.isFinite()) {
            maxJumpingJackAnkleSpread = if (maxJumpingJackAnkleSpread.isFinite()) {
                maxOf(maxJumpingJackAnkleSpread, sample.ankleSpreadRatio)
            } else {
                sample.ankleSpreadRatio
            }
        }
        // Synchronisation needs both arm and foot readings in the same sample. Each is scaled to
        // an open progress of 0–1: arms are fully open at 0.55 lift and feet at 1.8 spread.
        // Example: lift 0.44 gives 0.8, spread 1.08 gives 0.6, and the score is 100 − 20 = 80.
        if (minimumArmLift.isFinite() && sample.ankleSpreadRatio.isFinite()) {
            val armOpenProgress = (minimumArmLift / 0.55).coerceIn(0.0, 1.0)
            val footOpenProgress = (sample.ankleSpreadRatio / 1.8).coerceIn(0.0, 1.0)
            jumpingJackSynchronizationSum += (100.0 - kotlin.math.abs(armOpenProgress - footOpenProgress) * 100.0)
                .coerceIn(0.0, 100.0)
            jumpingJackSynchronizationCount++
        }
        if (sample.torsoAngle.isFinite()) {
            maxJumpingJackTorsoLean = if (maxJumpingJackTorsoLean.isFinite()) {
                maxOf(maxJumpingJackTorsoLean, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
        }
        // The torso length floor of 0.001 keeps the division from blowing up when the start torso
        // length is near zero.
        if (
            sample.hipY.isFinite() &&
            jumpingJackStartHipY.isFinite() &&
            jumpingJackStartTorsoLength.isFinite() &&
            jumpingJackStartTorsoLength > 0.001
        ) {
            // Hip travel is the vertical hip shift as a fraction of the start torso length. A 0.05
            // shift with a 0.5 torso gives 0.1.
            val hipTravel = kotlin.math.abs(sample.hipY - jumpingJackStartHipY) / jumpingJackStartTorsoLength
            maxJumpingJackHipTravel = if (maxJumpingJackHipTravel.isFinite()) {
                maxOf(maxJumpingJackHipTravel, hipTravel)
            } else {
                hipTravel
            }
        }
    }

    /**
     * Returns null unless isJumpingJack() holds. The open-control percents scale against the same
     * 0.55 arm and 1.8 ankle targets used for synchronisation: a 0.275 lift or a 0.9 spread scores
     * 50.
     */
    private fun jumpingJackMetrics(): JumpingJackQualityMetrics? {
        if (!isJumpingJack()) return null
        val metrics = JumpingJackQualityMetrics(
            minimumArmLiftAtOpenRatio = maxJumpingJackMinimumArmLift.takeIf { it.isFinite() }?.coerceIn(-10.0, 10.0),
            maxArmLiftRatio = maxJumpingJackArmLift.takeIf { it.isFinite() }?.coerceIn(-10.0, 10.0),
            maxAnkleSpreadRatio = maxJumpingJackAnkleSpread.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            armOpenControlPercent = maxJumpingJackMinimumArmLift.takeIf { it.isFinite() }
                ?.let { armLift -> armLift / 0.55 * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            footOpenControlPercent = maxJumpingJackAnkleSpread.takeIf { it.isFinite() }
                ?.let { spread -> spread / 1.8 * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            armFootSynchronizationPercent = jumpingJackSynchronizationSum
                .takeIf { jumpingJackSynchronizationCount > 0 && it.isFinite() }
                ?.let { it / jumpingJackSynchronizationCount }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            torsoControlPercent = maxJumpingJackTorsoLean.takeIf { it.isFinite() }
                ?.let { lean -> 100.0 - lean / 30.0 * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            maxTorsoLeanDegrees = maxJumpingJackTorsoLean.takeIf { it.isFinite() },
            maxHipTravelRatio = maxJumpingJackHipTravel.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
        )
        // The result is dropped entirely when no field could be derived.
        return metrics.takeIf {
            listOf(
                it.minimumArmLiftAtOpenRatio,
                it.maxArmLiftRatio,
                it.maxAnkleSpreadRatio,
                it.armOpenControlPercent,
                it.footOpenControlPercent,
                it.armFootSynchronizationPercent,
                it.torsoControlPercent,
                it.maxTorsoLeanDegrees,
                it.maxHipTravelRatio,
            ).any { value -> value != null }
        }
    }


    /**
     * Folds one sample into the high-knees extremes. The higher knee of the two is treated as the
     * active one and the lower as the opposite one.
     */
    private fun recordHighKneesMetrics(sample: RepSample) {
        val leftDrive = sample.leftKneeDriveRatio
        val rightDrive = sample.rightKneeDriveRatio
        // Because NaN propagates through maxOf and minOf, both knees must be finite for the sample
        // to count as a drive.
        val activeDrive = maxOf(leftDrive, rightDrive)
        val oppositeDrive = minOf(leftDrive, rightDrive)
        if (activeDrive.isFinite()) {
            maxHighKneesDrive = if (maxHighKneesDrive.isFinite()) maxOf(maxHighKneesDrive, activeDrive) else activeDrive
            // Only drives above the capture threshold count as a raised knee
            if (activeDrive >= HIGH_KNEE_ACTIVE_THRESHOLD) {
                // Tracks the weakest sample that still passed the raise threshold, so a shallow
                // but qualifying lift lowers the knee height score.
                minimumHighKneesRaisedDrive = if (minimumHighKneesRaisedDrive.isFinite()) {
                    kotlin.math.min(minimumHighKneesRaisedDrive, activeDrive)
                } else {
                    activeDrive
                }
                // Opposite drive is only recorded while a knee is raised, which measures how much
                // the other leg lifts at the same time.
                if (oppositeDrive.isFinite()) {
                    maxHighKneesOppositeDrive = if (maxHighKneesOppositeDrive.isFinite()) {
                        maxOf(maxHighKneesOppositeDrive, oppositeDrive)
                    } else {
                        oppositeDrive
                    }
                }
                // The working side is fixed by the first raised sample and never changes after
                // that. On a tie it goes to LEFT.
                if (highKneesWorkingSide == null) {
                    highKneesWorkingSide = if (leftDrive >= rightDrive) "LEFT" else "RIGHT"
                }
            }
        }
        if (sample.torsoAngle.isFinite()) {
            maxHighKneesTorsoLean = if (maxHighKneesTorsoLean.isFinite()) {
                maxOf(maxHighKneesTorsoLean, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
        }
        // The worse of the two knee-to-ankle offsets is kept, so one drifting leg is enough to
        // lower kneePathControlPercent.
        val pathOffset = maxOf(sample.leftKneeToAnkleOffsetRatio, sample.rightKneeToAnkleOffsetRatio)
        if (pathOffset.isFinite()) {
            maxHighKneesPathOffset = if (maxHighKneesPathOffset.isFinite()) {
                maxOf(maxHighKneesPathOffset, pathOffset)
            } else {
                pathOffset
            }
        }
        // Uses the same near-zero torso guard as the jumping jack version. It only runs once a
        // start hip Y and a start torso length are finite.
        if (
            sample.hipY.isFinite() &&
            highKneesStartHipY.isFinite() &&
            highKneesStartTorsoLength.isFinite() &&
            highKneesStartTorsoLength > 0.001
        ) {
            val hipTravel = kotlin.math.abs(sample.hipY - highKneesStartHipY) / highKneesStartTorsoLength
            maxHighKneesHipTravel = if (maxHighKneesHipTravel.isFinite()) {
                maxOf(maxHighKneesHipTravel, hipTravel)
            } else {
                hipTravel
            }
        }
    }

    /**
     * Returns null unless isHighKnees() holds.
     */
    private fun highKneesMetrics(): HighKneesQualityMetrics? {
        if (!isHighKnees()) return null
        // Worked scores: the knee height target is 0.54, so the 0.42 threshold alone gives 78.
        // Single-knee control is 100 while the opposite drive stays at or below 0.40, 50 at 0.50,
        // and 0 at 0.60. The torso uses a 25° scale, so 12.5° gives 50. The knee path uses 0.35,
        // so an offset of 0.175 gives 50.
        val metrics = HighKneesQualityMetrics(
            workingSide = highKneesWorkingSide,
            maxKneeDriveRatio = maxHighKneesDrive.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            minimumRaisedKneeDriveRatio = minimumHighKneesRaisedDrive.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            maxOppositeKneeDriveRatio = maxHighKneesOppositeDrive.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            kneeHeightControlPercent = minimumHighKneesRaisedDrive.takeIf { it.isFinite() }
                ?.let { drive -> drive / HIGH_KNEE_TARGET_DRIVE * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            singleKneeControlPercent = maxHighKneesOppositeDrive.takeIf { it.isFinite() }
                ?.let { opposite -> 100.0 - (opposite - HIGH_KNEE_OPPOSITE_LIMIT).coerceAtLeast(0.0) / 0.20 * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            torsoControlPercent = maxHighKneesTorsoLean.takeIf { it.isFinite() }
                ?.let { lean -> 100.0 - lean / 25.0 * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            maxTorsoLeanDegrees = maxHighKneesTorsoLean.takeIf { it.isFinite() },
            kneePathControlPercent = maxHighKneesPathOffset.takeIf { it.isFinite() }
                ?.let { offset -> 100.0 - offset / HIGH_KNEE_PATH_LIMIT * 100.0 }
                ?.roundToInt()
                ?.coerceIn(0, 100),
            maxKneeToAnkleOffsetRatio = maxHighKneesPathOffset.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            maxHipTravelRatio = maxHighKneesHipTravel.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
        )
        // Null is returned when the working side and every derived value are absent.
        return metrics.takeIf {
            listOf(
                it.workingSide,
                it.maxKneeDriveRatio,
                it.minimumRaisedKneeDriveRatio,
                it.maxOppositeKneeDriveRatio,
                it.kneeHeightControlPercent,
                it.singleKneeControlPercent,
                it.torsoControlPercent,
                it.maxTorsoLeanDegrees,
                it.kneePathControlPercent,
                it.maxKneeToAnkleOffsetRatio,
                it.maxHipTravelRatio,
            ).any { value -> value != null }
        }
    }

    // ── Mountain Climber tracking ──────────────────────────────────────────

    // ── Sit-Up tracking ────────────────────────────────────────────────────

    // ── Crunch tracking ────────────────────────────────────────────────────

    // ── Plank tracking ─────────────────────────────────────────────────────

    // ── Wall Sit tracking ──────────────────────────────────────────────────

    /*
     * Folds a stream of RepSample readings into running per-exercise extremes and scores a plank hold
     * from them. Each record routine takes one sample and ignores any reading that is not finite. For
     * each finite reading it widens a running minimum or maximum held in a private field. Every such
     * field starts as NaN, meaning nothing seen yet, and the first finite reading replaces it
     * outright. Hip travel is measured against a stored start hip height and torso length, so it stays
     * unrecorded while either is NaN or the length is 0.001 or less. plankMetrics reads the plank
     * fields and turns each one into a 0–100 percentage using a fixed tolerance and budget.
     */
    /**
     * Takes the higher of the two knee drive ratios as the working knee and the lower as the
     * opposite knee, then updates drive, body line, torso and hip travel extremes.
     */
    private fun recordMountainClimberMetrics(sample: RepSample) {
        val leftDrive = sample.leftKneeDriveRatio
        val rightDrive = sample.rightKneeDriveRatio
        // Kotlin's maxOf and minOf on Double return NaN when either argument is NaN, so one
        // missing side makes both values NaN and the whole drive block is skipped. Example: left
        // 0.50, right 0.10 gives working 0.50 and opposing 0.10.
        val workingDrive = maxOf(leftDrive, rightDrive)
        val opposingDrive = minOf(leftDrive, rightDrive)
        if (workingDrive.isFinite()) {
            // The running value is checked before maxOf because a NaN start would make maxOf
            // return NaN on every later sample.
            maxMountainClimberDrive = if (maxMountainClimberDrive.isFinite()) {
                maxOf(maxMountainClimberDrive, workingDrive)
            } else {
                workingDrive
            }
            // Only samples whose higher knee reaches 0.42 count as raised; with left 0.50 and
            // right 0.10, the first such sample sets the raised minimum to 0.50 and the opposite
            // maximum to 0.10.
            if (workingDrive >= MOUNTAIN_CLIMBER_ACTIVE_THRESHOLD) {
                minimumMountainClimberRaisedDrive = if (minimumMountainClimberRaisedDrive.isFinite()) {
                    minOf(minimumMountainClimberRaisedDrive, workingDrive)
                } else {
                    workingDrive
                }
                if (opposingDrive.isFinite()) {
                    maxMountainClimberOppositeDrive = if (maxMountainClimberOppositeDrive.isFinite()) {
                        maxOf(maxMountainClimberOppositeDrive, opposingDrive)
                    } else {
                        opposingDrive
                    }
                }
                if (mountainClimberWorkingSide == null) {
                    // Ties go to LEFT, and the side is fixed by the first raised sample only.
                    mountainClimberWorkingSide = if (leftDrive >= rightDrive) "LEFT" else "RIGHT"
                }
            }
        }
        // For this exercise secondaryAngle is tracked as the lowest body line angle.
        if (sample.secondaryAngle.isFinite()) {
            minimumMountainClimberBodyLine = if (minimumMountainClimberBodyLine.isFinite()) {
                minOf(minimumMountainClimberBodyLine, sample.secondaryAngle)
            } else {
                sample.secondaryAngle
            }
        }
        if (sample.torsoAngle.isFinite()) {
            maxMountainClimberTorsoAngle = if (maxMountainClimberTorsoAngle.isFinite()) {
                maxOf(maxMountainClimberTorsoAngle, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
        }
        if (
            sample.hipY.isFinite() &&
            mountainClimberStartHipY.isFinite() &&
            mountainClimberStartTorsoLength.isFinite() &&
            mountainClimberStartTorsoLength > 0.001
        ) {
            // Travel is normalised by start torso length so it does not depend on distance from
            // the camera: hipY 0.55, start 0.50, torso 0.25 gives 0.05 / 0.25 = 0.2.
            val hipTravel = abs(sample.hipY - mountainClimberStartHipY) / mountainClimberStartTorsoLength
            maxMountainClimberHipTravel = if (maxMountainClimberHipTravel.isFinite()) {
                maxOf(maxMountainClimberHipTravel, hipTravel)
            } else {
                hipTravel
            }
        }
    }

    /**
     * Tracks the tightest torso-hip-knee angle, knee angle range, neck forward ratio, hip travel
     * and the angle reached on the way back after the top.
     */
    private fun recordSitUpMetrics(sample: RepSample) {
        if (sample.primaryAngle.isFinite()) {
            minimumSitUpTorsoHipKneeAngle = if (minimumSitUpTorsoHipKneeAngle.isFinite()) {
                minOf(minimumSitUpTorsoHipKneeAngle, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            // The latch is set before the return check, so a sample at 100 or less never counts as
            // a return. Angles 140, 95, 120, 130 give: 140 ignored since no top yet, 95 latches,
            // return maximum 130.
            if (sample.primaryAngle <= SIT_UP_TARGET_TOP_ANGLE) sitUpTopSeen = true
            if (sitUpTopSeen && sample.primaryAngle > SIT_UP_TARGET_TOP_ANGLE) {
                maxSitUpReturnAngle = if (maxSitUpReturnAngle.isFinite()) {
                    maxOf(maxSitUpReturnAngle, sample.primaryAngle)
                } else {
                    sample.primaryAngle
                }
            }
        }
        if (sample.secondaryAngle.isFinite()) {
            minimumSitUpKneeAngle = if (minimumSitUpKneeAngle.isFinite()) {
                minOf(minimumSitUpKneeAngle, sample.secondaryAngle)
            } else {
                sample.secondaryAngle
            }
            maxSitUpKneeAngle = if (maxSitUpKneeAngle.isFinite()) {
                maxOf(maxSitUpKneeAngle, sample.secondaryAngle)
            } else {
                sample.secondaryAngle
            }
        }
        if (sample.neckForwardRatio.isFinite()) {
            maxSitUpNeckForward = if (maxSitUpNeckForward.isFinite()) {
                maxOf(maxSitUpNeckForward, sample.neckForwardRatio)
            } else {
                sample.neckForwardRatio
            }
        }
        if (
            sample.hipY.isFinite() &&
            sitUpStartHipY.isFinite() &&
            sitUpStartTorsoLength.isFinite() &&
            sitUpStartTorsoLength > 0.001
        ) {
            val hipTravel = abs(sample.hipY - sitUpStartHipY) / sitUpStartTorsoLength
            // Same travel rule as the other exercises: absolute hip drift over start torso length,
            // keeping the largest.
            maxSitUpHipTravel = if (maxSitUpHipTravel.isFinite()) maxOf(maxSitUpHipTravel, hipTravel) else hipTravel
        }
    }

    /**
     * Mirrors the sit-up routine with a 105 threshold for the top, and also keeps the largest
     * movement speed ratio.
     */
    private fun recordCrunchMetrics(sample: RepSample) {
        if (sample.primaryAngle.isFinite()) {
            minimumCrunchTorsoHipKneeAngle = if (minimumCrunchTorsoHipKneeAngle.isFinite()) {
                minOf(minimumCrunchTorsoHipKneeAngle, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
            // Example: angles 130, 102, 118 leave 130 unused, latch at 102 and record 118 as the
            // return maximum.
            if (sample.primaryAngle <= CRUNCH_TARGET_TOP_ANGLE) crunchTopSeen = true
            if (crunchTopSeen && sample.primaryAngle > CRUNCH_TARGET_TOP_ANGLE) {
                maxCrunchReturnAngle = if (maxCrunchReturnAngle.isFinite()) {
                    maxOf(maxCrunchReturnAngle, sample.primaryAngle)
                } else {
                    sample.primaryAngle
                }
            }
        }
        if (sample.secondaryAngle.isFinite()) {
            minimumCrunchKneeAngle = if (minimumCrunchKneeAngle.isFinite()) {
                minOf(minimumCrunchKneeAngle, sample.secondaryAngle)
            } else {
                sample.secondaryAngle
            }
            maxCrunchKneeAngle = if (maxCrunchKneeAngle.isFinite()) {
                maxOf(maxCrunchKneeAngle, sample.secondaryAngle)
            } else {
                sample.secondaryAngle
            }
        }
        if (sample.neckForwardRatio.isFinite()) {
            maxCrunchNeckForward = if (maxCrunchNeckForward.isFinite()) {
                maxOf(maxCrunchNeckForward, sample.neckForwardRatio)
            } else {
                sample.neckForwardRatio
            }
        }
        if (
            sample.hipY.isFinite() &&
            crunchStartHipY.isFinite() &&
            crunchStartTorsoLength.isFinite() &&
            crunchStartTorsoLength > 0.001
        ) {
            val hipTravel = abs(sample.hipY - crunchStartHipY) / crunchStartTorsoLength
            maxCrunchHipTravel = if (maxCrunchHipTravel.isFinite()) maxOf(maxCrunchHipTravel, hipTravel) else hipTravel
        }
        // Movement speed is recorded only for crunches among these routines.
        if (sample.movementSpeedRatio.isFinite()) {
            maxCrunchMovementSpeed = if (maxCrunchMovementSpeed.isFinite()) {
                maxOf(maxCrunchMovementSpeed, sample.movementSpeedRatio)
            } else {
                sample.movementSpeedRatio
            }
        }
    }

    /**
     * For a plank the primary angle is kept as its minimum body line, while wrist offset, neck
     * forward ratio, torso angle and hip travel keep their maxima; plankMetrics scores these
     * fields.
     */
    private fun recordPlankMetrics(sample: RepSample) {
        if (sample.primaryAngle.isFinite()) {
            minimumPlankBodyLine = if (minimumPlankBodyLine.isFinite()) {
                minOf(minimumPlankBodyLine, sample.primaryAngle)
            } else {
                sample.primaryAngle
            }
        }
        if (sample.wristLateralOffsetRatio.isFinite()) {
            maxPlankWristLateralOffset = if (maxPlankWristLateralOffset.isFinite()) {
                maxOf(maxPlankWristLateralOffset, sample.wristLateralOffsetRatio)
            } else {
                sample.wristLateralOffsetRatio
            }
        }
        if (sample.neckForwardRatio.isFinite()) {
            maxPlankNeckForward = if (maxPlankNeckForward.isFinite()) {
                maxOf(maxPlankNeckForward, sample.neckForwardRatio)
            } else {
                sample.neckForwardRatio
            }
        }
        if (sample.torsoAngle.isFinite()) {
            maxPlankTorsoAngle = if (maxPlankTorsoAngle.isFinite()) {
                maxOf(maxPlankTorsoAngle, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
        }
        if (
            sample.hipY.isFinite() &&
            plankStartHipY.isFinite() &&
            plankStartTorsoLength.isFinite() &&
            plankStartTorsoLength > 0.001
        ) {
            val hipTravel = abs(sample.hipY - plankStartHipY) / plankStartTorsoLength
            maxPlankHipTravel = if (maxPlankHipTravel.isFinite()) maxOf(maxPlankHipTravel, hipTravel) else hipTravel
        }
    }

    /**
     * Knee and hip angles are stored as distance from 90 degrees, so drifting either way counts
     * the same.
     */
    private fun recordWallSitMetrics(sample: RepSample) {
        if (sample.primaryAngle.isFinite()) {
            // Example: 104 gives 14 and 78 gives 12; the larger of the two is kept.
            val kneeDev = abs(sample.primaryAngle - WALL_SIT_KNEE_TARGET_ANGLE)
            maxWallSitKneeAngleDeviation = if (maxWallSitKneeAngleDeviation.isFinite()) {
                maxOf(maxWallSitKneeAngleDeviation, kneeDev)
            } else {
                kneeDev
            }
        }
        if (sample.secondaryAngle.isFinite()) {
            val hipDev = abs(sample.secondaryAngle - WALL_SIT_HIP_TARGET_ANGLE)
            maxWallSitHipAngleDeviation = if (maxWallSitHipAngleDeviation.isFinite()) {
                maxOf(maxWallSitHipAngleDeviation, hipDev)
            } else {
                hipDev
            }
        }
        if (sample.torsoAngle.isFinite()) {
            maxWallSitTorsoLean = if (maxWallSitTorsoLean.isFinite()) {
                maxOf(maxWallSitTorsoLean, sample.torsoAngle)
            } else {
                sample.torsoAngle
            }
        }
        // NaN when the sample side is neither LEFT nor RIGHT, and then nothing is recorded.
        val knAnkDev = workingWallSitKneeToAnkleOffset(sample)
        if (knAnkDev.isFinite()) {
            maxWallSitKneeToAnkleOffset = if (maxWallSitKneeToAnkleOffset.isFinite()) {
                maxOf(maxWallSitKneeToAnkleOffset, knAnkDev)
            } else {
                knAnkDev
            }
        }
        if (
            sample.hipY.isFinite() &&
            wallSitStartHipY.isFinite() &&
            wallSitStartTorsoLength.isFinite() &&
            wallSitStartTorsoLength > 0.001
        ) {
            val hipTravel = abs(sample.hipY - wallSitStartHipY) / wallSitStartTorsoLength
            maxWallSitHipTravel = if (maxWallSitHipTravel.isFinite()) maxOf(maxWallSitHipTravel, hipTravel) else hipTravel
        }
    }

    /**
     * Picks the knee-to-ankle ratio of the sample's own side; any other side value yields NaN.
     */
    private fun workingWallSitKneeToAnkleOffset(sample: RepSample): Double {
        return when (sample.side) {
            BodySide.LEFT -> sample.leftKneeToAnkleOffsetRatio
            BodySide.RIGHT -> sample.rightKneeToAnkleOffsetRatio
            else -> Double.NaN
        }
    }

    /**
     * Converts each plank extreme to a 0–100 score by subtracting excess over a tolerance as a
     * share of a budget, rounding, and clamping; an unseen figure gives a null score.
     */
    private fun plankMetrics(): PlankQualityMetrics? {
        // Nothing is computed unless isPlankHold returns true.
        if (!isPlankHold()) return null

        val bodyLine = minimumPlankBodyLine
        val bodyLinePercent = bodyLine.takeIf { it.isFinite() }?.let { angle ->
            val allowedDeviation = 15.0
            // Only sagging below 165 degrees costs points, at 15 degrees for the full 100: 159
            // gives 6 / 15 = 40 lost, so 60; 150 or less gives 0.
            val deviation = (PLANK_BODY_LINE_TARGET - angle).coerceAtLeast(0.0)
            (100.0 - deviation / allowedDeviation * 100.0).roundToInt().coerceIn(0, 100)
        }
        val hipTravel = maxPlankHipTravel
        // Any hip travel counts against the 0.12 budget: 0.03 gives 100 − 25 = 75, and 0.12 or
        // more gives 0.
        val hipStabilityPercent = hipTravel.takeIf { it.isFinite() }?.let { travel ->
            val travelBudget = PLANK_HIP_TRAVEL_LIMIT
            (100.0 - travel / travelBudget * 100.0).roundToInt().coerceIn(0, 100)
        }
        val wristOffset = maxPlankWristLateralOffset
        // The first 0.18 of wrist offset is free: 0.28 gives excess 0.10, 0.10 / 0.25 = 40 lost,
        // so 60; 0.43 or more gives 0.
        val wristStabilityPercent = wristOffset.takeIf { it.isFinite() }?.let { offset ->
            val offsetTolerance = PLANK_WRIST_COMFORT_RATIO
            val offsetBudget = 0.25
            val excess = (offset - offsetTolerance).coerceAtLeast(0.0)
            (100.0 - excess / offsetBudget * 100.0).roundToInt().coerceIn(0, 100)
        }
        val neckForward = maxPlankNeckForward
        // Neck forward up to 0.20 is free: 0.30 gives 0.10 / 0.40 = 25 lost, so 75; 0.60 or more
        // gives 0.
        val neckPositionPercent = neckForward.takeIf { it.isFinite() }?.let { forward ->
            val tolerance = PLANK_NECK_COMFORT_RATIO
            val budget = 0.40
            val excess = (forward - tolerance).coerceAtLeast(0.0)
            (100.0 - excess / budget * 100.0).roundToInt().coerceIn(0, 100)
        }
        val torsoAngle = maxPlankTorsoAngle
        // Torso angle up to 10 degrees is free: 16 gives 6 / 20 = 30 lost, so 70; 30 or more gives
        // 0.
        val torsoControlPercent = torsoAngle.takeIf { it.isFinite() }?.let { angle ->
            val tolerance = PLANK_TORSO_COMFORT
            val budget = 20.0
            val excess = (angle - tolerance).coerceAtLeast(0.0)
            (100.0 - excess / budget * 100.0).roundToInt().coerceIn(0, 100)
        }

        // Raw figures go out alongside the scores; ratios are clamped to 0–10, angles pass
        // unclamped, and any NaN figure becomes null.
        val metrics = PlankQualityMetrics(
            workingSide = plankWorkingSide,
            bodyLineControlPercent = bodyLinePercent,
            minimumBodyLineAngleDegrees = bodyLine.takeIf { it.isFinite() },
            hipStabilityPercent = hipStabilityPercent,
            maxHipTravelRatio = hipTravel.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            wristStackControlPercent = wristStabilityPercent,
            maxWristLateralOffsetRatio = wristOffset.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            neckPositionPercent = neckPositionPercent,
            maxNeckForwardRatio = neckForward.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0),
            torsoControlPercent = torsoControlPercent,
            maxTorsoAngleDegrees = torsoAngle.takeIf { it.isFinite() }
        )

        // When every field is null no plank data was gathered, so null is returned instead of an
        // empty result.
        return if (listOf(
                metrics.workingSide,
                metrics.bodyLineControlPercent,
                metrics.minimumBodyLineAngleDegrees,
                metrics.hipStabilityPercent,
                metrics.maxHipTravelRatio,
                metrics.wristStackControlPercent,
                metrics.maxWristLateralOffsetRatio,
                metrics.neckPositionPercent,
                metrics.maxNeckForwardRatio,
                metrics.torsoControlPercent,
                metrics.maxTorsoAngleDegrees
            ).all { it == null }
        ) {
            null
        } else {
            metrics
        }
    }


    /*
     * Folds pose samples from a rep into running extremes for calf raises, glute bridges and wall
     * sits, and turns those extremes into quality metrics. Each record method reads one RepSample and
     * updates private max/min fields that hold NaN until their first finite reading. It also sets a
     * top-seen flag once the lift passes a threshold, so only later low readings count as the return.
     * The metrics methods map each extreme linearly onto a 0..100 percent against a fixed limit and
     * clamp the raw values. They return null when the exercise check fails or nothing was recorded.
     */
    /**
     * Returns null unless isWallSit() holds. Each deviation becomes a percent through 100 -
     * value/limit*100, clamped to 0..100. For example, a 10° knee deviation against 25 gives 60, a
     * hip travel of 0.03 against 0.12 gives 75, and anything at or past its limit gives 0.
     */
    private fun wallSitMetrics(): WallSitQualityMetrics? {
        if (!isWallSit()) return null
        val metrics = WallSitQualityMetrics(
            workingSide = wallSitWorkingSide,
            kneeAngleControlPercent = maxWallSitKneeAngleDeviation.finiteOrNull()
                ?.let { (100.0 - ((it / WALL_SIT_KNEE_ANGLE_TOLERANCE) * 100.0)).roundToInt().coerceIn(0, 100) },
            maxKneeAngleDeviationDegrees = maxWallSitKneeAngleDeviation.finiteOrNull()?.coerceIn(0.0, 180.0),
            hipAngleControlPercent = maxWallSitHipAngleDeviation.finiteOrNull()
                ?.let { (100.0 - ((it / WALL_SIT_HIP_ANGLE_TOLERANCE) * 100.0)).roundToInt().coerceIn(0, 100) },
            maxHipAngleDeviationDegrees = maxWallSitHipAngleDeviation.finiteOrNull()?.coerceIn(0.0, 180.0),
            torsoControlPercent = maxWallSitTorsoLean.finiteOrNull()
                ?.let { (100.0 - ((it / WALL_SIT_TORSO_LEAN_TOLERANCE) * 100.0)).roundToInt().coerceIn(0, 100) },
            maxTorsoLeanDegrees = maxWallSitTorsoLean.finiteOrNull()?.coerceIn(0.0, 180.0),
            hipStabilityPercent = maxWallSitHipTravel.finiteOrNull()
                ?.let { (100.0 - ((it / WALL_SIT_HIP_TRAVEL_LIMIT) * 100.0)).roundToInt().coerceIn(0, 100) },
            maxHipTravelRatio = maxWallSitHipTravel.finiteOrNull()?.coerceIn(0.0, 10.0),
            kneeAnkleAlignmentPercent = maxWallSitKneeToAnkleOffset.finiteOrNull()
                ?.let { (100.0 - ((it / WALL_SIT_KNEE_ANKLE_OFFSET_TOLERANCE) * 100.0)).roundToInt().coerceIn(0, 100) },
            maxKneeToAnkleOffsetRatio = maxWallSitKneeToAnkleOffset.finiteOrNull()?.coerceIn(0.0, 10.0)
        )
        // Each percent and its raw value come from the same field, so they are null together; the
        // result is null only when no side is set and no field has a finite reading.
        return metrics.takeIf { it.workingSide != null || it.kneeAngleControlPercent != null || it.maxKneeAngleDeviationDegrees != null || it.hipAngleControlPercent != null || it.maxHipAngleDeviationDegrees != null || it.torsoControlPercent != null || it.maxTorsoLeanDegrees != null || it.hipStabilityPercent != null || it.maxHipTravelRatio != null || it.kneeAnkleAlignmentPercent != null || it.maxKneeToAnkleOffsetRatio != null }
    }

    /**
     * Heel rise is the sample's heel-to-toe ratio minus the start ratio. A non-finite result skips
     * the rise and return tracking, but the angle extremes below still update.
     */
    private fun recordCalfRaiseMetrics(sample: RepSample) {
        val heelRise = (sample.heelToeHeightRatio - calfStartHeelToeRatio).finiteOrNull()
        if (heelRise != null) {
            maxCalfHeelRise = if (maxCalfHeelRise.isFinite()) max(maxCalfHeelRise, heelRise) else heelRise
            // Hysteresis between 0.18 and 0.08: for rises 0.05, 0.20, 0.10, 0.03, the first 0.05
            // is ignored because the top is not yet seen, 0.10 is above the return limit, and the
            // minimum return becomes 0.03.
            if (heelRise >= CALF_RAISE_TARGET_HEEL_RISE) calfTopSeen = true
            if (calfTopSeen && heelRise <= CALF_RAISE_RETURN_HEEL_RISE) {
                minimumCalfReturnHeelRise = if (minimumCalfReturnHeelRise.isFinite()) {
                    min(minimumCalfReturnHeelRise, heelRise)
                } else {
                    heelRise
                }
            }
        }
        // secondaryAngle feeds the ankle maximum, primaryAngle the knee minimum and torsoAngle the
        // lean maximum; non-finite angles are skipped one by one.
        sample.secondaryAngle.finiteOrNull()?.let { maxCalfAnkleAngle = if (maxCalfAnkleAngle.isFinite()) max(maxCalfAnkleAngle, it) else it }
        sample.primaryAngle.finiteOrNull()?.let { minimumCalfKneeAngle = if (minimumCalfKneeAngle.isFinite()) min(minimumCalfKneeAngle, it) else it }
        sample.torsoAngle.finiteOrNull()?.let { maxCalfTorsoLean = if (maxCalfTorsoLean.isFinite()) max(maxCalfTorsoLean, it) else it }
    }

    /**
     * Heel rise scales up to 0.18 (0.09 gives 50). The ankle maps 90..125° onto 0..100 (111 gives
     * 60), and the knee maps 135..165° (150 gives 50). The return is 100 - rise/0.08*100, with
     * negative rises raised to 0 so that they score 100. Torso lean is scored against 25°.
     */
    private fun calfRaiseMetrics(): CalfRaiseQualityMetrics? {
        if (!isCalfRaise()) return null
        val metrics = CalfRaiseQualityMetrics(
            workingSide = calfWorkingSide,
            heelRiseControlPercent = maxCalfHeelRise.finiteOrNull()?.let { ((it / CALF_RAISE_TARGET_HEEL_RISE) * 100.0).roundToInt().coerceIn(0, 100) },
            maxHeelRiseRatio = maxCalfHeelRise.finiteOrNull()?.coerceIn(-10.0, 10.0),
            ankleRangeControlPercent = maxCalfAnkleAngle.finiteOrNull()
                ?.let { (((it - CALF_RAISE_START_ANKLE_ANGLE) / CALF_RAISE_TARGET_ANKLE_RANGE) * 100.0).roundToInt().coerceIn(0, 100) },
            maxAnkleAngleDegrees = maxCalfAnkleAngle.finiteOrNull()?.coerceIn(0.0, 180.0),
            kneeExtensionControlPercent = minimumCalfKneeAngle.finiteOrNull()
                ?.let { (((it - CALF_RAISE_MIN_KNEE_ANGLE) / 30.0) * 100.0).roundToInt().coerceIn(0, 100) },
            minimumKneeAngleDegrees = minimumCalfKneeAngle.finiteOrNull()?.coerceIn(0.0, 180.0),
            returnControlPercent = minimumCalfReturnHeelRise.finiteOrNull()?.let {
                (100.0 - ((it.coerceAtLeast(0.0) / CALF_RAISE_RETURN_HEEL_RISE) * 100.0))
                    .roundToInt()
                    .coerceIn(0, 100)
            },
            minimumReturnedHeelRiseRatio = minimumCalfReturnHeelRise.finiteOrNull()?.coerceIn(-10.0, 10.0),
            torsoControlPercent = maxCalfTorsoLean.finiteOrNull()?.let { ((100.0 - ((it / CALF_RAISE_TORSO_LEAN_TOLERANCE) * 100.0)).roundToInt()).coerceIn(0, 100) },
            maxTorsoLeanDegrees = maxCalfTorsoLean.finiteOrNull()?.coerceIn(0.0, 180.0)
        )
        // Null only when the side is unset and every extreme is still NaN.
        return metrics.takeIf { it.workingSide != null || it.heelRiseControlPercent != null || it.maxHeelRiseRatio != null || it.ankleRangeControlPercent != null || it.maxAnkleAngleDegrees != null || it.kneeExtensionControlPercent != null || it.minimumKneeAngleDegrees != null || it.returnControlPercent != null || it.minimumReturnedHeelRiseRatio != null || it.torsoControlPercent != null || it.maxTorsoLeanDegrees != null }
    }

    /**
     * A hipY smaller than at the start counts as lift, scaled by the start torso length. For
     * example, start 0.60, torso 0.30 and sample 0.54 give (0.60-0.54)/0.30 = 0.2. Negative lift
     * is clamped to 0.
     */
    private fun recordGluteBridgeMetrics(sample: RepSample) {
        // Hip lift relative to the starting torso length; needs a usable start pose
        val hipLift = if (sample.hipY.isFinite() && gluteBridgeStartHipY.isFinite() &&
            gluteBridgeStartTorsoLength.isFinite() && gluteBridgeStartTorsoLength > 0.001
        ) {
            ((gluteBridgeStartHipY - sample.hipY) / gluteBridgeStartTorsoLength)
                .coerceAtLeast(0.0)
                .finiteOrNull()
        } else {
            null
        }
        if (hipLift != null) {
            maxGluteBridgeHipLift = if (maxGluteBridgeHipLift.isFinite()) max(maxGluteBridgeHipLift, hipLift) else hipLift
            // Same latch as the calf raise: a lift of 0.12 marks the top, and only later lifts at
            // or below 0.06 count toward the return minimum.
            if (hipLift >= GLUTE_BRIDGE_TARGET_HIP_LIFT) gluteBridgeTopSeen = true
            if (gluteBridgeTopSeen && hipLift <= GLUTE_BRIDGE_RETURN_HIP_LIFT) {
                minimumGluteBridgeReturnLift = if (minimumGluteBridgeReturnLift.isFinite()) {
                    min(minimumGluteBridgeReturnLift, hipLift)
                } else {
                    hipLift
                }
            }
        }
        sample.primaryAngle.finiteOrNull()?.let { maxGluteBridgeHipAngle = if (maxGluteBridgeHipAngle.isFinite()) max(maxGluteBridgeHipAngle, it) else it }
        // Both the knee minimum and the knee maximum are kept, so the metrics can tell how far the
        // knee left the allowed band on either side.
        sample.secondaryAngle.finiteOrNull()?.let {
            minimumGluteBridgeKneeAngle = if (minimumGluteBridgeKneeAngle.isFinite()) min(minimumGluteBridgeKneeAngle, it) else it
            maximumGluteBridgeKneeAngle = if (maximumGluteBridgeKneeAngle.isFinite()) max(maximumGluteBridgeKneeAngle, it) else it
        }
        // Only the offset for the side the sample reports is used; any other side gives NaN, and
        // nothing is recorded.
        val kneeAnkleOffset = when (sample.side) {
            BodySide.LEFT -> sample.leftKneeToAnkleOffsetRatio
            BodySide.RIGHT -> sample.rightKneeToAnkleOffsetRatio
            else -> Double.NaN
        }
        if (kneeAnkleOffset.isFinite()) {
            maxGluteBridgeKneeToAnkleOffset = if (maxGluteBridgeKneeToAnkleOffset.isFinite()) {
                max(maxGluteBridgeKneeToAnkleOffset, kneeAnkleOffset)
            } else {
                kneeAnkleOffset
            }
        }
    }

    /**
     * Returns null unless isGluteBridge() holds; otherwise it scores lift, hip extension, knee
     * band, knee-over-ankle offset and return from the recorded extremes.
     */
    private fun gluteBridgeMetrics(): GluteBridgeQualityMetrics? {
        if (!isGluteBridge()) return null
        val minKnee = minimumGluteBridgeKneeAngle.finiteOrNull()
        val maxKnee = maximumGluteBridgeKneeAngle.finiteOrNull()
        // Degrees by which the knee angle left the 70..155 band
        val kneeTracking = if (minKnee != null && maxKnee != null) {
            // Takes the larger overshoot below 70 or above 155. For example, a minimum of 62 and a
            // maximum of 150 give max(8, 0) = 8, which scores 100 - 8/25*100 = 68. Staying inside
            // the band gives 0 and scores 100.
            max((GLUTE_BRIDGE_KNEE_MIN_ANGLE - minKnee).coerceAtLeast(0.0), (maxKnee - GLUTE_BRIDGE_KNEE_MAX_ANGLE).coerceAtLeast(0.0))
        } else {
            Double.NaN
        }
        // Lift scales up to 0.12 (0.06 gives 50), and hip angle maps 135..165° onto 0..100. The
        // knee offset is scored against 0.28. The return is scored against 0.06, so a return lift
        // of 0.015 gives 75.
        val metrics = GluteBridgeQualityMetrics(
            workingSide = gluteBridgeWorkingSide,
            maxHipLiftRatio = maxGluteBridgeHipLift.finiteOrNull()?.coerceIn(0.0, 10.0),
            hipLiftControlPercent = maxGluteBridgeHipLift.finiteOrNull()
                ?.let { ((it / GLUTE_BRIDGE_TARGET_HIP_LIFT) * 100.0).roundToInt().coerceIn(0, 100) },
            maxHipAngleDegrees = maxGluteBridgeHipAngle.finiteOrNull()?.coerceIn(0.0, 180.0),
            hipExtensionControlPercent = maxGluteBridgeHipAngle.finiteOrNull()
                ?.let { (((it - GLUTE_BRIDGE_MIN_HIP_ANGLE) / 30.0) * 100.0).roundToInt().coerceIn(0, 100) },
            minimumKneeAngleDegrees = minimumGluteBridgeKneeAngle.finiteOrNull()?.coerceIn(0.0, 180.0),
            maximumKneeAngleDegrees = maximumGluteBridgeKneeAngle.finiteOrNull()?.coerceIn(0.0, 180.0),
            kneeAngleControlPercent = kneeTracking.finiteOrNull()
                ?.let { (100.0 - ((it / GLUTE_BRIDGE_KNEE_ANGLE_TOLERANCE) * 100.0)).roundToInt().coerceIn(0, 100) },
            kneeTrackingPercent = maxGluteBridgeKneeToAnkleOffset.finiteOrNull()
                ?.let { (100.0 - ((it / GLUTE_BRIDGE_KNEE_OFFSET_TOLERANCE) * 100.0)).roundToInt().coerceIn(0, 100) },
            maxKneeToAnkleOffsetRatio = maxGluteBridgeKneeToAnkleOffset.finiteOrNull()?.coerceIn(0.0, 10.0),
            returnControlPercent = minimumGluteBridgeReturnLift.finiteOrNull()?.let {
                (100.0 - ((it / GLUTE_BRIDGE_RETURN_HIP_LIFT) * 100.0)).roundToInt().coerceIn(0, 100)
            },
            minimumReturnedHipLiftRatio = minimumGluteBridgeReturnLift.finiteOrNull()?.coerceIn(0.0, 10.0)
        )
        // Null only when the side is unset and no extreme or knee band was recorded.
        return metrics.takeIf { it.workingSide != null || it.maxHipLiftRatio != null || it.hipLiftControlPercent != null || it.maxHipAngleDegrees != null || it.hipExtensionControlPercent != null || it.minimumKneeAngleDegrees != null || it.maximumKneeAngleDegrees != null || it.kneeAngleControlPercent != null || it.kneeTrackingPercent != null || it.maxKneeToAnkleOffsetRatio != null || it.returnControlPercent != null || it.minimumReturnedHipLiftRatio != null }
    }

    private var orientationSamples = 0
    private var prone = 0
    private var supine = 0
    private var strictSideOrientationSamples = 0
    private var farSideStrictSamples = 0

    private var workingSideLearningSamples = 0
    private var leftWorkingSideSamples = 0
    private var rightWorkingSideSamples = 0

    private var pushUpPhase = RepPhase.UNKNOWN
    private var pushUpPositionClear = false
    private var pushUpTopSeen = false
    private var pushUpBottomSeen = false
    private var pushUpTopAngle = Double.NaN
    private var pushUpBottomAngle = Double.NaN
    private var pushUpDescentStartAngle = Double.NaN
    private var pushUpMinimumAngle = Double.NaN
    private var pushUpMaximumAngle = Double.NaN
    private var pushUpMaxHipYRatio = Double.NaN
    private var pushUpMaxGuardEllipsoid = Double.NaN
    private var pushUpPositionAngleSum = 0.0
    private var pushUpPositionAngleSamples = 0
    private var maxPushUpNeckForward = Double.NaN

    private var squatPhase = RepPhase.UNKNOWN
    private var squatTopSeen = false
    private var squatBottomSeen = false
    private var squatTopAngle = Double.NaN
    private var squatBottomAngle = Double.NaN
    private var squatDepth = Double.NaN
    private var squatMinimumAngle = Double.NaN
    private var squatMaximumAngle = Double.NaN
    private var squatMaxTorso = Double.NaN
    private var squatMaxKneeSeparation = Double.NaN
    private var squatMaxCapsule = Double.NaN
    private var squatWorkingHeelLiftSum = 0.0
    private var squatWorkingHeelLiftSamples = 0
    private var squatWorkingHeelLiftMin = Double.NaN
    private var squatWorkingHeelLiftMax = Double.NaN
    private var squatMinimumHipHeight = Double.NaN
    private var squatReturnTorso = Double.NaN

    private var bicepPhase = RepPhase.UNKNOWN
    private var bicepTopSeen = false
    private var bicepBottomSeen = false
    private var bicepFullExtension = false
    private var bicepFullContraction = false
    private var bicepMinimumAngle = Double.NaN
    private var bicepMaximumAngle = Double.NaN
    private var bicepWristBelowShoulder = Double.NaN
    private var bicepMaxElbowDrift = Double.NaN
    private var bicepMaxShoulderElevation = Double.NaN
    private var bicepWorkingElbowTravelSum = 0.0
    private var bicepWorkingElbowTravelSamples = 0
    private var bicepWorkingElbowX: Double? = null
    private var bicepWorkingElbowY: Double? = null
    private var bicepWorkingElbowTravelStart = 0

    private var tricepPhase = RepPhase.UNKNOWN
    private var tricepTopSeen = false
    private var tricepBottomSeen = false
    private var tricepTopAngle = Double.NaN
    private var tricepBottomAngle = Double.NaN
    private var tricepDepth = Double.NaN
    private var tricepMinimumAngle = Double.NaN
    private var tricepMaximumAngle = Double.NaN
    private var tricepElbowInwardSum = 0.0
    private var tricepElbowInwardSamples = 0
    private var tricepElbowInwardLimit = 0
    private var tricepMaxElbowOutward = Double.NaN
    private var tricepMaxElbowDrift = Double.NaN
    private var tricepMaxShoulderElevation = Double.NaN
    private var tricepWorkingElbowTravelSum = 0.0
    private var tricepWorkingElbowTravelSamples = 0
    private var tricepWorkingElbowX: Double? = null
    private var tricepWorkingElbowY: Double? = null
    private var tricepWorkingElbowTravelStart = 0
    private var tricepWidthWhenBottomSeen = Double.NaN

    private var shoulderPhase = RepPhase.UNKNOWN
    private var shoulderBottomSeen = false
    private var shoulderTopSeen = false
    private var shoulderStartLift = Double.NaN
    private var shoulderPeakLift = Double.NaN
    private var shoulderMinimumElbowAngle = Double.NaN
    private var shoulderMaxElbowDrift = Double.NaN
    private var shoulderMaxWidthGain = Double.NaN
    private var shoulderBaselineElbowWrist = Double.NaN
    private var shoulderBottomSymmetrySum = 0.0
    private var shoulderBottomSymmetrySamples = 0

    private var dipPhase = RepPhase.UNKNOWN
    private var dipStartSeen = false
    private var dipSafeDepthSeen = false
    private var dipBottomSeen = false
    private var dipTopSeen = false
    private var dipStartAngle = Double.NaN
    private var dipBottomAngle = Double.NaN
    private var dipMinimumAngle = Double.NaN
    private var dipMaximumAngle = Double.NaN
    private var dipElbowInwardSum = 0.0
    private var dipElbowInwardSamples = 0
    private var dipElbowInwardLimit = 0
    private var dipMaxElbowOutward = Double.NaN
    private var dipMaxElbowWingRatio = Double.NaN
    private var dipMaxElbowDrift = Double.NaN
    private var dipMaxShoulderElevation = Double.NaN
    private var dipMaxWidthGain = Double.NaN
    private var dipBaselineShoulderWidth = Double.NaN

    private var rdlPhase = RepPhase.UNKNOWN
    private var rdlTopSeen = false
    private var rdlBottomSeen = false
    private var rdlTopHip = Double.NaN
    private var rdlTopShoulderOffset = Double.NaN
    private var rdlMaxShoulderOffset = Double.NaN
    private var rdlMinimumHip = Double.NaN
    private var rdlReturnHip = Double.NaN
    private var rdlTopShoulderAngle = Double.NaN
    private var rdlBottomShoulderAngle = Double.NaN
    private var rdlTopTorso = Double.NaN
    private var rdlBottomTorso = Double.NaN
    private var rdlTopKneeAngle = Double.NaN
    private var rdlMinimumKneeAngle = Double.NaN
    private var rdlMaximumKneeAngle = Double.NaN
    private var rdlMaxWristOffset = Double.NaN
    private var rdlMaxWristLift = Double.NaN
    private var rdlMaxHeelOffset = Double.NaN
    private var rdlMaxHipStartSpeed = Double.NaN

    private var lungePhase = RepPhase.UNKNOWN
    private var lungeStartSeen = false
    private var lungeTopSeen = false
    private var lungeBottomSeen = false
    private var lungeStartAngle = Double.NaN
    private var lungeTopAngle = Double.NaN
    private var lungeBottomAngle = Double.NaN
    private var lungeStartTorso = Double.NaN
    private var lungeTopTorso = Double.NaN
    private var lungeBottomTorso = Double.NaN
    private var lungeStartPelvisShift = Double.NaN
    private var lungeTopPelvisShift = Double.NaN
    private var lungeBottomPelvisShift = Double.NaN
    private var lungeMinimumFrontKnee = Double.NaN
    private var lungeMinimumAngle = Double.NaN
    private var lungeMaximumAngle = Double.NaN
    private var lungeFrontDepth = Double.NaN
    private var lungeStartStanceDepth = Double.NaN
    private var lungeBottomStanceDepth = Double.NaN
    private var lungeStartStanceWidth = Double.NaN
    private var lungeBottomStanceWidth = Double.NaN
    private var lungeMinimumStanceDepth = Double.NaN
    private var lungeMaximumStanceDepth = Double.NaN
    private var backLungeMaximumAngle = Double.NaN
    private var backLungeFrontDepth = Double.NaN
    private var lungeFrontLeg: BodySide? = null
    private var lungeBackLeg: BodySide? = null
    private var lungeFrontLearningSamples = 0
    private var lungeLeftFrontSamples = 0
    private var lungeRightFrontSamples = 0
    private var lungeForwardTorsoSamples = 0

    /**
     * sitUpMetrics reads the working side, the minimum torso-hip-knee angle, the minimum and
     * maximum knee angle, the peak neck-forward ratio, the peak return angle and the peak hip
     * travel from this group.
     */
    private var sitUpPhase = RepPhase.UNKNOWN
    private var sitUpStartSeen = false
    private var sitUpBottomSeen = false
    private var sitUpFeetBaseline = Double.NaN
    private var sitUpStartFeetY = Double.NaN
    private var sitUpTopFeetY = Double.NaN
    private var sitUpMaxFeetLift = Double.NaN
    private var sitUpMaxElbowSpread = Double.NaN
    private var sitUpMaxShoulderElevation = Double.NaN

    /**
     * hipThrustStartHipY and hipThrustStartTorsoLength are the baseline for every lift
     * measurement. No lift is recorded until both are finite and the torso length exceeds 0.001.
     */
    private var hipThrustPhase = RepPhase.UNKNOWN
    private var hipThrustStartSeen = false

    private var torsoExtensionPhase = RepPhase.UNKNOWN
    private var torsoExtensionStartSeen = false
    private var torsoExtensionTopSeen = false
    private var torsoExtensionTorsoAngle = Double.NaN
    private var minimumTorsoExtensionAngle = Double.NaN
    private var torsoExtensionWorkingSide: String? = null
    private var torsoExtensionStartAscentHeight = Double.NaN

    private var shoulderStartSeen = false
    private var shoulderHasBottom = false
    private var shoulderBottomLift = Double.NaN
    private var shoulderStartElbowAngle = Double.NaN
    private var shoulderStartAscentHeight = Double.NaN
    private var shoulderBottomAscentDepth = Double.NaN
    private var shoulderBottomExtension = Double.NaN
    private var minimumShoulderStartElbowAngle = Double.NaN
    private var maximumShoulderBottomExtension = Double.NaN

    private var dipStartAscentHeight = Double.NaN
    private var dipBottomAscentDepth = Double.NaN
    private var dipMaximumStartElbowAngle = Double.NaN
    private var dipBottomRange = Double.NaN

    private var lungeWorkingKneeToAnkleOffset = Double.NaN
    private var lungeWorkingFootPressureOffset = Double.NaN
    private var lungeByCommitedLeg = false
    /*
     * Accumulates pose measurements over a rep and turns them into form-quality scores for each
     * exercise. For hip thrusts, recordHipThrustMetrics folds each RepSample into running extremes:
     * peak hip lift, hip angle, knee angle range, knee-over-ankle offset, foot pressure, torso angle,
     * speed and the lowest lift on return. hipThrustMetrics then maps those extremes to clamped raw
     * values and 0–100 percent scores. sitUpMetrics does the same from the sit-up extremes. Double.NaN
     * marks a value no sample has set yet, so samples must be recorded before the metrics are read.
     */
    /**
     * Folds one sample into the hip-thrust running extremes. Each measure is skipped when it is
     * not finite, so one dropped landmark does not erase earlier values.
     */
    private fun recordHipThrustMetrics(sample: RepSample) {
        // The baseline y minus the current y is positive when the hips rise above the start,
        // because image y grows downward. For example, start 0.60, sample 0.52 and torso 0.40 give
        // (0.60 - 0.52) / 0.40 = 0.20. A sample below the start is clamped to 0.0 rather than
        // counted as negative lift. The 0.001 floor keeps a degenerate torso length from exploding
        // the ratio.
        val hipLift = if (sample.hipY.isFinite() && hipThrustStartHipY.isFinite() && hipThrustStartTorsoLength.isFinite() && hipThrustStartTorsoLength > 0.001) {
            ((hipThrustStartHipY - sample.hipY) / hipThrustStartTorsoLength).coerceAtLeast(0.0)
        } else Double.NaN
        if (hipLift.isFinite()) {
            maxHipThrustHipLift = maxFinite(maxHipThrustHipLift, hipLift)
            // A lift of at least 0.10 torso lengths marks the top. The flag never clears, which is
            // what allows return tracking to begin.
            if (hipLift >= HIP_THRUST_TARGET_HIP_LIFT) hipThrustTopSeen = true
            // Return depth is only meaningful after a top. Before that, low lift is just the
            // starting position and must not count as a return.
            if (hipThrustTopSeen && hipLift <= HIP_THRUST_RETURN_HIP_LIFT) {
                minimumHipThrustReturnLift = if (minimumHipThrustReturnLift.isFinite()) {
                    min(minimumHipThrustReturnLift, hipLift)
                } else hipLift
            }
        }
        // The primary angle is kept as the hip angle, and only its maximum matters, for lockout.
        if (sample.primaryAngle.isFinite()) maxHipThrustHipAngle = maxFinite(maxHipThrustHipAngle, sample.primaryAngle)
        // The secondary angle is kept as the knee angle. Both ends are kept because a knee that is
        // either too closed or too open is penalized later.
        if (sample.secondaryAngle.isFinite()) {
            minimumHipThrustKneeAngle = if (minimumHipThrustKneeAngle.isFinite()) min(minimumHipThrustKneeAngle, sample.secondaryAngle) else sample.secondaryAngle
            maximumHipThrustKneeAngle = if (maximumHipThrustKneeAngle.isFinite()) max(maximumHipThrustKneeAngle, sample.secondaryAngle) else sample.secondaryAngle
        }
        // A known side reads only that leg's offset. Otherwise the worse finite leg is used, or
        // NaN when neither leg is finite, which leaves the running maximum untouched.
        val kneeAnkleOffset = when (sample.side) {
            BodySide.LEFT -> sample.leftKneeToAnkleOffsetRatio
            BodySide.RIGHT -> sample.rightKneeToAnkleOffsetRatio
            else -> listOf(sample.leftKneeToAnkleOffsetRatio, sample.rightKneeToAnkleOffsetRatio).filter { it.isFinite() }.maxOrNull() ?: Double.NaN
        }
        if (kneeAnkleOffset.isFinite()) maxHipThrustKneeToAnkleOffset = maxFinite(maxHipThrustKneeToAnkleOffset, kneeAnkleOffset)
        // Foot pressure uses both feet whatever the working side. The sign of the heel-toe ratio
        // is dropped, so heel lift and toe lift count the same.
        val footPressureOffset = listOf(sample.leftHeelToeHeightRatio, sample.rightHeelToeHeightRatio).filter { it.isFinite() }.map { abs(it) }.maxOrNull() ?: Double.NaN
        if (footPressureOffset.isFinite()) maxHipThrustFootPressure = maxFinite(maxHipThrustFootPressure, footPressureOffset)
        if (sample.torsoAngle.isFinite()) maxHipThrustTorsoAngle = maxFinite(maxHipThrustTorsoAngle, sample.torsoAngle)
        // Only the fastest sample is kept. The tempo score later penalizes the part above 0.90.
        if (sample.movementSpeedRatio.isFinite()) maxHipThrustMovementSpeed = maxFinite(maxHipThrustMovementSpeed, sample.movementSpeedRatio)
    }

    /**
     * Returns null when isHipThrust() is false. Otherwise each NaN extreme becomes a null field,
     * and each finite one yields a clamped raw value plus a 0–100 score.
     */
    private fun hipThrustMetrics(): HipThrustQualityMetrics? {
        if (!isHipThrust()) return null
        // The error is how far the knee left the 70–155° window, using whichever side is worse.
        // For example, a minimum of 60 and a maximum of 160 give max(10, 5) = 10.
        val kneeAngleRange = if (minimumHipThrustKneeAngle.isFinite() && maximumHipThrustKneeAngle.isFinite()) {
            max((HIP_THRUST_KNEE_MIN_ANGLE - minimumHipThrustKneeAngle).coerceAtLeast(0.0), (maximumHipThrustKneeAngle - HIP_THRUST_KNEE_MAX_ANGLE).coerceAtLeast(0.0))
        } else Double.NaN
        val hipLiftRatio = maxHipThrustHipLift.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        // 0.10 lift earns full credit. A lift of 0.05 scores 50, and 0.20 would score 200 but is
        // clamped to 100.
        val hipLiftPercent = maxHipThrustHipLift.takeIf { it.isFinite() }?.let { (100.0 * (it / HIP_THRUST_TARGET_HIP_LIFT)).roundToInt().coerceIn(0, 100) }
        val hipAngle = maxHipThrustHipAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0)
        // The score ramps from 0 at 135° to 100 at 165°, then falls to 0 at 180°. For example, 150
        // scores 50 and 172.5 scores 50. Anything under 135° scores 0.
        val hipLockoutPercent = maxHipThrustHipAngle.takeIf { it.isFinite() }?.let {
            when {
                it < HIP_THRUST_MIN_HIP_ANGLE -> 0
                it <= HIP_THRUST_TARGET_HIP_ANGLE -> (100.0 * ((it - HIP_THRUST_MIN_HIP_ANGLE) / 30.0)).roundToInt()
                else -> (100.0 - (it - HIP_THRUST_TARGET_HIP_ANGLE) / HIP_THRUST_HYPEREXTENSION_TOLERANCE * 100.0).roundToInt()
            }.coerceIn(0, 100)
        }
        val minKneeAngle = minimumHipThrustKneeAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0)
        val maxKneeAngle = maximumHipThrustKneeAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0)
        // A 25° window error scores 0. The 10° example above scores 100 - 40 = 60.
        val kneeAnglePercent = kneeAngleRange.takeIf { it.isFinite() }?.let { (100.0 - it / HIP_THRUST_KNEE_ANGLE_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100) }
        val kneeAnkleOffset = maxHipThrustKneeToAnkleOffset.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        // An offset of 0.28 or more scores 0. An offset of 0.07 scores 75.
        val kneeTrackingPercent = maxHipThrustKneeToAnkleOffset.takeIf { it.isFinite() }?.let { (100.0 - it / HIP_THRUST_KNEE_OFFSET_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100) }
        val footPressure = maxHipThrustFootPressure.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        // A pressure offset of 0.20 scores 0. An offset of 0.05 scores 75.
        val footPressurePercent = maxHipThrustFootPressure.takeIf { it.isFinite() }?.let { (100.0 - it / HIP_THRUST_FOOT_PRESSURE_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100) }
        val torsoAngle = maxHipThrustTorsoAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0)
        // A 25° torso tilt scores 0. A tilt of 10° scores 60.
        val torsoPercent = maxHipThrustTorsoAngle.takeIf { it.isFinite() }?.let { (100.0 - it / HIP_THRUST_TORSO_ANGLE_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100) }
        val movementSpeed = maxHipThrustMovementSpeed.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        // Speeds up to 0.90 score 100, and 1.80 or more scores 0. A speed of 1.35 scores 100 -
        // 0.45 / 0.90 × 100 = 50.
        val tempoPercent = maxHipThrustMovementSpeed.takeIf { it.isFinite() }?.let { (100.0 - (it - HIP_THRUST_CONTROLLED_SPEED).coerceAtLeast(0.0) / HIP_THRUST_FAST_SPEED_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100) }
        val returnedLift = minimumHipThrustReturnLift.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        // A return to 0.0 lift scores 100, and 0.01 scores 75. This stays null if the top was
        // never reached or the hips never came back under 0.04.
        val returnPercent = minimumHipThrustReturnLift.takeIf { it.isFinite() }?.let { (100.0 - it / HIP_THRUST_RETURN_HIP_LIFT * 100.0).roundToInt().coerceIn(0, 100) }

        // The whole result collapses to null when every field is null, for example with no working
        // side and no finite samples. Callers therefore see either null or at least one populated
        // value.
        return HipThrustQualityMetrics(
            workingSide = hipThrustWorkingSide,
            maxHipLiftRatio = hipLiftRatio,
            hipLiftControlPercent = hipLiftPercent,
            maxHipAngleDegrees = hipAngle,
            lockoutControlPercent = hipLockoutPercent,
            minimumKneeAngleDegrees = minKneeAngle,
            maximumKneeAngleDegrees = maxKneeAngle,
            kneeAngleControlPercent = kneeAnglePercent,
            maxKneeToAnkleOffsetRatio = kneeAnkleOffset,
            kneeTrackingPercent = kneeTrackingPercent,
            maxFootPressureOffsetRatio = footPressure,
            footPressureControlPercent = footPressurePercent,
            maxTorsoAngleDegrees = torsoAngle,
            torsoControlPercent = torsoPercent,
            maxMovementSpeedRatio = movementSpeed,
            tempoControlPercent = tempoPercent,
            minimumReturnedHipLiftRatio = returnedLift,
            returnControlPercent = returnPercent
        ).takeIf { listOf(
            it.workingSide, it.maxHipLiftRatio, it.hipLiftControlPercent, it.maxHipAngleDegrees,
            it.lockoutControlPercent, it.minimumKneeAngleDegrees, it.maximumKneeAngleDegrees,
            it.kneeAngleControlPercent, it.maxKneeToAnkleOffsetRatio, it.kneeTrackingPercent,
            it.maxFootPressureOffsetRatio, it.footPressureControlPercent, it.maxTorsoAngleDegrees,
            it.torsoControlPercent, it.maxMovementSpeedRatio, it.tempoControlPercent,
            it.minimumReturnedHipLiftRatio, it.returnControlPercent
        ).any { value -> value != null } }
    }

    /**
     * Returns null when isSitUp() is false. Otherwise it scores the recorded sit-up extremes, with
     * NaN extremes becoming null fields.
     */
    private fun sitUpMetrics(): SitUpQualityMetrics? {
        if (!isSitUp()) return null
        val torsoHipKnee = minimumSitUpTorsoHipKneeAngle.takeIf { it.isFinite() }?.coerceIn(0.0, 180.0)
        // Knee position needs both ends of the range. If either end is missing, no partial score
        // is produced.
        val kneePosition = if (minimumSitUpKneeAngle.isFinite() && maxSitUpKneeAngle.isFinite()) {
            // The error is the worse distance outside the 75–155° knee window, and a 30° error
            // scores 0. For example, a minimum of 65 and a maximum of 150 give an error of 10,
            // which scores 67.
            val error = max((75.0 - minimumSitUpKneeAngle).coerceAtLeast(0.0), (maxSitUpKneeAngle - 155.0).coerceAtLeast(0.0))
            (100.0 - error / 30.0 * 100.0).roundToInt().coerceIn(0, 100)
        } else null
        // A tighter crunch scores higher. A minimum of 100° or less scores 100, 130° or more
        // scores 0, and 115° scores 50.
        val torsoControl = minimumSitUpTorsoHipKneeAngle.takeIf { it.isFinite() }?.let {
            (100.0 - (it - SIT_UP_TARGET_TOP_ANGLE).coerceAtLeast(0.0) / 30.0 * 100.0).roundToInt().coerceIn(0, 100)
        }
        // Neck forward up to 0.20 scores full credit, and 0.60 or more scores 0. A value of 0.40
        // scores 50.
        val neckPosition = maxSitUpNeckForward.takeIf { it.isFinite() }?.let {
            (100.0 - (it - SIT_UP_NECK_COMFORT_RATIO).coerceAtLeast(0.0) / 0.40 * 100.0).roundToInt().coerceIn(0, 100)
        }
        val neckForward = maxSitUpNeckForward.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        // The score rewards lying back to at least 165°. A peak return of 150° scores 100 - 15 /
        // 25 × 100 = 40, and 140° or less scores 0.
        val floorReturn = maxSitUpReturnAngle.takeIf { it.isFinite() }?.let {
            (100.0 - (SIT_UP_FLOOR_TARGET_ANGLE - it).coerceAtLeast(0.0) / 25.0 * 100.0).roundToInt().coerceIn(0, 100)
        }
        // Hip travel is reported only as a clamped ratio, with no percent score derived from it.
        val hipTravel = maxSitUpHipTravel.takeIf { it.isFinite() }?.coerceIn(0.0, 10.0)
        // The arguments are positional, so their order must match the SitUpQualityMetrics
        // constructor exactly. Swapping two adjacent nullable Int or Double values would still
        // compile.
        val result = SitUpQualityMetrics(sitUpWorkingSide, torsoHipKnee, kneePosition, torsoControl, neckPosition, neckForward, floorReturn, hipTravel)
        // As with hip thrusts, a result in which every field is null is reported as null rather
        // than as an empty metrics object.
        return result.takeIf {
            it.workingSide != null || it.minimumTorsoHipKneeAngleDegrees != null ||
                it.kneePositionControlPercent != null || it.torsoRangeControlPercent != null ||
                it.neckPositionPercent != null || it.maxNeckForwardRatio != null ||
                it.floorReturnPercent != null || it.maxHipTravelRatio != null
        }
    }





    /*
     * Turns running extremes of tracked motion into quality scores for crunch and mountain-climber
     * reps, plus a range score. Each private field holds a running minimum or maximum. Minima start at
     * positive infinity, so a minimum with no finite sample yet reads as absent. The two metrics
     * builders turn these extremes into 0–100 percentages using linear penalty ramps, and clamp the
     * raw ratios and angles they report. normalizedRangePercent compares the span between the motion
     * extremes against the profile's expected band.
     */
    /**
     * Returns null when isCrunch() is false. Otherwise every score is derived from the tracked
     * extremes, and a field becomes null when its source is not finite.
     */
    private fun crunchMetrics(): CrunchQualityMetrics? {
        if (!isCrunch()) {
            return null
        }

        // Scores shortfall below the good value. A value at or above good scores 100, and each
        // step toward poor loses points linearly. The range is floored at 1 so the division never
        // uses zero. Example with good 165 and poor 140: a value of 152 gives shortage 13 over
        // range 25, so 100 − 52 = 48.
        fun inverseScaled(value: Double?, good: Double, poor: Double): Int? {
            if (value?.isFinite() != true) {
                return null
            }
            val shortage = (good - value).coerceAtLeast(0.0)
            val range = (good - poor).coerceAtLeast(1.0)
            return (100.0 - shortage / range * 100.0).roundToInt().coerceIn(0, 100)
        }

        // Both knee extremes must be finite, or the score is null.
        val kneePositionControlPercent = if (
            minimumCrunchKneeAngle.isFinite() && maxCrunchKneeAngle.isFinite()
        ) {
            // Knee angles between 65 and 155 cost nothing. The worse of the two overshoots is
            // spread over 30 degrees. Example: a minimum of 50 and a maximum of 160 give penalties
            // of 15 and 5. The larger one, 15/30, yields 50.
            val tooBent = (CRUNCH_MIN_KNEE_ANGLE - minimumCrunchKneeAngle).coerceAtLeast(0.0)
            val tooStraight = (maxCrunchKneeAngle - CRUNCH_MAX_KNEE_ANGLE).coerceAtLeast(0.0)
            (100.0 - max(tooBent, tooStraight) / 30 * 100.0).roundToInt().coerceIn(0, 100)
        } else {
            null
        }

        val metrics = CrunchQualityMetrics(
            workingSide = crunchWorkingSide,
            minimumTorsoHipKneeAngleDegrees = minimumCrunchTorsoHipKneeAngle
                .takeIf(Double::isFinite)
                ?.coerceIn(0.0, 180.0),
            kneePositionControlPercent = kneePositionControlPercent,
            torsoRangeControlPercent = minimumCrunchTorsoHipKneeAngle
                .takeIf(Double::isFinite)
                ?.let {
                    // A torso-hip-knee minimum up to 105 scores 100 and reaches 0 at 130. For
                    // example, 115 gives excess 10, so 100 − 40 = 60.
                    val excess = (it - CRUNCH_TARGET_TOP_ANGLE).coerceAtLeast(0.0)
                    (100.0 - excess / CRUNCH_TOP_RANGE_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100)
                },
            neckPositionPercent = maxCrunchNeckForward
                .takeIf(Double::isFinite)
                ?.let {
                    // A neck-forward ratio up to 0.2 scores 100 and drops to 0 at 0.6. For
                    // example, 0.4 scores 50.
                    val excess = (it - CRUNCH_NECK_COMFORT_RATIO).coerceAtLeast(0.0)
                    (100.0 - excess / CRUNCH_NECK_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100)
                },
            maxNeckForwardRatio = maxCrunchNeckForward
                .takeIf(Double::isFinite)
                ?.coerceIn(0.0, 10.0),
            hipStabilityPercent = maxCrunchHipTravel
                .takeIf(Double::isFinite)
                ?.let { (100.0 - it / CRUNCH_HIP_TRAVEL_LIMIT * 100.0).roundToInt().coerceIn(0, 100) },
            maxHipTravelRatio = maxCrunchHipTravel
                .takeIf(Double::isFinite)
                ?.coerceIn(0.0, 10.0),
            maxMovementSpeedRatio = maxCrunchMovementSpeed
                .takeIf(Double::isFinite)
                ?.coerceIn(0.0, 10.0),
            tempoControlPercent = maxCrunchMovementSpeed
                .takeIf(Double::isFinite)
                ?.let {
                    // A speed ratio up to 0.85 scores 100 and reaches 0 at 1.7. For example, 1.275
                    // scores 50.
                    val excess = (it - CRUNCH_CONTROLLED_SPEED).coerceAtLeast(0.0)
                    (100.0 - excess / CRUNCH_FAST_SPEED_TOLERANCE * 100.0).roundToInt().coerceIn(0, 100)
                },
            floorReturnPercent = inverseScaled(
                maxCrunchReturnAngle.takeIf(Double::isFinite),
                good = CRUNCH_FLOOR_TARGET_ANGLE,
                poor = 140.0,
            ),
        )

        // Null is returned instead of an object whose fields are all null.
        val hasEvidence = metrics.workingSide != null ||
            metrics.minimumTorsoHipKneeAngleDegrees != null ||
            metrics.kneePositionControlPercent != null ||
            metrics.torsoRangeControlPercent != null ||
            metrics.neckPositionPercent != null ||
            metrics.maxNeckForwardRatio != null ||
            metrics.hipStabilityPercent != null ||
            metrics.maxHipTravelRatio != null ||
            metrics.maxMovementSpeedRatio != null ||
            metrics.tempoControlPercent != null ||
            metrics.floorReturnPercent != null
        return metrics.takeIf { hasEvidence }
    }

    /**
     * Returns null when isMountainClimber() is false. Hip stability uses the same 0.12
     * full-penalty travel as the crunch score, so a travel of 0.06 scores 50.
     */
    private fun mountainClimberMetrics(): MountainClimberQualityMetrics? {
        if (!isMountainClimber()) {
            return null
        }

        fun inverseScaled(value: Double?, good: Double, poor: Double): Int? {
            if (value?.isFinite() != true) return null
            val shortage = (good - value).coerceAtLeast(0.0)
            val range = (good - poor).coerceAtLeast(1.0)
            return (100.0 - shortage / range * 100.0).roundToInt().coerceIn(0, 100)
        }

        // Knee height control rises linearly with the smallest raised-knee drive and is capped at
        // 100 from 0.54 upward. For example, a drive of 0.27 scores 50.
        val metrics = MountainClimberQualityMetrics(
            workingSide = mountainClimberWorkingSide,
            maxKneeDriveRatio = maxMountainClimberDrive
                .takeIf(Double::isFinite)
                ?.coerceIn(0.0, 10.0),
            minimumRaisedKneeDriveRatio = minimumMountainClimberRaisedDrive
                .takeIf(Double::isFinite)
                ?.coerceIn(0.0, 10.0),
            maxOppositeKneeDriveRatio = maxMountainClimberOppositeDrive
                .takeIf(Double::isFinite)
                ?.coerceIn(0.0, 10.0),
            kneeHeightControlPercent = minimumMountainClimberRaisedDrive
                .takeIf(Double::isFinite)
                ?.let { (it / MOUNTAIN_CLIMBER_TARGET_DRIVE * 100.0).roundToInt().coerceIn(0, 100) },
            singleKneeControlPercent = maxMountainClimberOppositeDrive
                .takeIf(Double::isFinite)
                ?.let {
                    // Opposite-knee drive up to 0.36 scores 100 and reaches 0 at 0.56. For
                    // example, 0.46 scores 50.
                    val excess = (it - MOUNTAIN_CLIMBER_OPPOSITE_LIMIT).coerceAtLeast(0.0)
                    (100.0 - excess / 0.20 * 100.0).roundToInt().coerceIn(0, 100)
                },
            bodyLineControlPercent = inverseScaled(
                minimumMountainClimberBodyLine.takeIf(Double::isFinite),
                good = MOUNTAIN_CLIMBER_BODY_LINE_TARGET,
                poor = 150.0,
            ),
            minimumBodyLineAngleDegrees = minimumMountainClimberBodyLine
                .takeIf(Double::isFinite),
            torsoControlPercent = maxMountainClimberTorsoAngle
                .takeIf(Double::isFinite)
                ?.let {
                    // A torso angle up to 10 degrees scores 100 and reaches 0 at 35. For example,
                    // 22.5 scores 50.
                    val excess = (it - MOUNTAIN_CLIMBER_TORSO_COMFORT).coerceAtLeast(0.0)
                    (100.0 - excess / 25.0 * 100.0).roundToInt().coerceIn(0, 100)
                },
            maxTorsoAngleDegrees = maxMountainClimberTorsoAngle
                .takeIf(Double::isFinite),
            hipStabilityPercent = maxMountainClimberHipTravel
                .takeIf(Double::isFinite)
                ?.let { (100.0 - it / MOUNTAIN_CLIMBER_HIP_TRAVEL_LIMIT * 100.0).roundToInt().coerceIn(0, 100) },
            maxHipTravelRatio = maxMountainClimberHipTravel
                .takeIf(Double::isFinite)
                ?.coerceIn(0.0, 10.0),
        )
        // Follows the same rule as the crunch builder: with no non-null field, the result is null.
        val hasEvidence = metrics.workingSide != null ||
            metrics.maxKneeDriveRatio != null ||
            metrics.minimumRaisedKneeDriveRatio != null ||
            metrics.maxOppositeKneeDriveRatio != null ||
            metrics.kneeHeightControlPercent != null ||
            metrics.singleKneeControlPercent != null ||
            metrics.bodyLineControlPercent != null ||
            metrics.minimumBodyLineAngleDegrees != null ||
            metrics.torsoControlPercent != null ||
            metrics.maxTorsoAngleDegrees != null ||
            metrics.hipStabilityPercent != null ||
            metrics.maxHipTravelRatio != null
        return metrics.takeIf { hasEvidence }
    }

    /**
     * Both extremes must be finite. Otherwise the score is 0, which covers the state before any
     * sample arrives.
     */
    private fun normalizedRangePercent(): Int {
        if (!minimumMotion.isFinite() || !maximumMotion.isFinite()) {
            return 0
        }
        // The floor of 0.001 keeps the divisor positive even when expectedHigh is not above
        // expectedLow.
        val expectedRange = max(0.001, profile.expectedHigh - profile.expectedLow)
        // Isometric holds score higher the less the motion drifts.
        return if (profile.isHold) {
            // Drift is the span between the extremes. With expectedLow 0.2, expectedHigh 0.8 and
            // motion from 0.3 to 0.45, the offset is 0.15 over 0.6, which scores 75.
            val offset = max(0.0, maximumMotion - minimumMotion)
            (100.0 - offset / expectedRange * 100.0).roundToInt().coerceIn(0, 100)
        } else {
            // For moving exercises, a wider span scores higher and is capped at 100. With the same
            // profile, motion from 0.3 to 0.6 covers 0.3 of 0.6, which scores 50.
            val achieved = max(0.0, maximumMotion - minimumMotion)
            (achieved / expectedRange * 100.0).roundToInt().coerceIn(0, 100)
        }
    }
    /*
     * Picks one Persian coaching cue for a finished rep by running a fixed, ordered chain of threshold
     * checks and returning the text of the first check that fails. Each exercise supplies an optional
     * metrics object. When an object is null, its properties fall back through the Elvis operator to
     * values that pass their own threshold, so only exercises that were passed in can produce a cue.
     * After every exercise block, general rep statistics are checked the same first-failure way:
     * range, symmetry, duration, pauses and consistency. The chain ends in a praise message when
     * nothing fails. A separate helper turns two successive measurements into a closeness score from 0
     * to 100.
     */
    // Returns the cue for the first metric that falls below its threshold, then falls back to general rep cues.
private fun improvementCue(
        durationMs: Long,
        rangePercent: Int,
        symmetryPercent: Int?,
        consistencyPercent: Int?,
        bottomPauseMs: Long,
        topPauseMs: Long,
        squatMetrics: SquatQualityMetrics?,
        goodMorningMetrics: GoodMorningQualityMetrics?,
        deadliftMetrics: DeadliftQualityMetrics?,
        romanianDeadliftMetrics: RomanianDeadliftQualityMetrics?,
        reverseLungeMetrics: ReverseLungeQualityMetrics?,
        stepUpMetrics: StepUpQualityMetrics?,
        chestPressMetrics: ChestPressQualityMetrics?,
        barbellBenchPressMetrics: BarbellBenchPressQualityMetrics?,
        inclineDumbbellPressMetrics: InclineDumbbellPressQualityMetrics?,
        dumbbellFlyMetrics: DumbbellFlyQualityMetrics?,
        tricepPushdownMetrics: TricepPushdownQualityMetrics?,
        dumbbellRowMetrics: DumbbellRowQualityMetrics?,
        bentOverRowMetrics: BentOverRowQualityMetrics?,
        pullUpMetrics: PullUpQualityMetrics?,
        facePullMetrics: FacePullQualityMetrics?,
        dipsMetrics: DipsQualityMetrics?,
        pushUpMetrics: PushUpQualityMetrics?,
        inclinePushUpMetrics: InclinePushUpQualityMetrics?,
        shoulderPressMetrics: ShoulderPressQualityMetrics?,
        bicepCurlMetrics: BicepCurlQualityMetrics?,
        hammerCurlMetrics: HammerCurlQualityMetrics?,
        lateralRaiseMetrics: LateralRaiseQualityMetrics?,
        frontRaiseMetrics: FrontRaiseQualityMetrics?,
        jumpingJackMetrics: JumpingJackQualityMetrics?,
        highKneesMetrics: HighKneesQualityMetrics?,
        mountainClimberMetrics: MountainClimberQualityMetrics?,
        sitUpMetrics: SitUpQualityMetrics?,
        crunchMetrics: CrunchQualityMetrics?,
        plankMetrics: PlankQualityMetrics?,
        wallSitMetrics: WallSitQualityMetrics?,
        calfRaiseMetrics: CalfRaiseQualityMetrics?,
        gluteBridgeMetrics: GluteBridgeQualityMetrics?,
        hipThrustMetrics: HipThrustQualityMetrics?,
    ): String {
        // Squat block, which also shows the pattern used throughout. A missing metrics object
        // turns the safe call into null, and the Elvis default of 100 is never below 70, so the
        // check is skipped. With kneeTrackingPercent 65, this line returns the knee cue at once
        // and none of the later checks run, not even the foot and depth checks just below.
        if ((squatMetrics?.kneeTrackingPercent ?: 100) < 70) return "زانوها را روی مسیر پنجه‌ها نگه دارید."
        if ((squatMetrics?.footStabilityPercent ?: 100) < 70) return "فشار یکنواخت روی پاشنه و پنجه را حفظ کنید."
        // Ratio checks default to 1.0 instead of 100 because their threshold is a fraction. A
        // depthDropRatio of 0.12 fires the depth cue. Exactly 0.15 passes, since the comparison is
        // strict.
        if ((squatMetrics?.depthDropRatio ?: 1.0) < 0.15) return "با کنترل بیشتر به عمق راحت و ثابت برسید."
        // Good-morning checks come right after the squat block. If both objects were supplied, any
        // squat failure would hide these cues.
        if ((goodMorningMetrics?.spineNeutralityPercent ?: 100) < 70) return "ستون بدن را بلند و خنثی نگه دارید."
        if ((goodMorningMetrics?.neckPositionPercent ?: 100) < 70) return "گردن را در امتداد ستون بدن نگه دارید."
        if ((goodMorningMetrics?.kneeControlPercent ?: 100) < 70) return "زانوها را نرم اما کنترل‌شده نگه دارید."
        // The Romanian deadlift block is checked before the conventional deadlift block, although
        // its parameter comes later in the signature. Moving either block changes which cue wins
        // when both objects are present. Its nine percentages all use the 70 cutoff and are tried
        // in the written order, so range control outranks spine, knees, weight path, hips, neck,
        // feet, tempo, return and symmetry.
        if ((romanianDeadliftMetrics?.rangeControlPercent ?: 100) < 70) return "از لگن و با کشش کنترل‌شده‌ی پشت پا پایین بروید؛ حرکت را به اسکوات تبدیل نکنید."
        if ((romanianDeadliftMetrics?.spineNeutralityPercent ?: 100) < 70) return "کمر را خنثی و بلند نگه دارید و پیش از گرد شدن، دامنه را متوقف کنید."
        if ((romanianDeadliftMetrics?.kneeControlPercent ?: 100) < 70) return "زانوها را کمی نرم اما تقریباً ثابت نگه دارید و لگن را عقب ببرید."
        if ((romanianDeadliftMetrics?.weightPathControlPercent ?: 100) < 70) return "وزنه را در تمام مسیر نزدیک ساق و ران نگه دارید."
        if ((romanianDeadliftMetrics?.hipCenteringPercent ?: 100) < 70) return "لگن را بین دو پا و بدون جابه‌جایی جانبی نگه دارید."
        if ((romanianDeadliftMetrics?.neckPositionPercent ?: 100) < 70) return "گردن را در امتداد ستون بدن و نگاه را کمی رو به زمین نگه دارید."
        if ((romanianDeadliftMetrics?.footPressureControlPercent ?: 100) < 70) return "فشار را روی کل کف پا پخش کنید؛ پاشنه و پنجه را هم‌زمان روی زمین نگه دارید."
        if ((romanianDeadliftMetrics?.tempoControlPercent ?: 100) < 70) return "مرحله‌ی پایین رفتن را آهسته‌تر و با مکث کوتاه و کنترل‌شده انجام دهید."
        if ((romanianDeadliftMetrics?.returnControlPercent ?: 100) < 70) return "پس از رسیدن به کشش، با فشار لگن به ایستادن برگردید و تکرار بعدی را عجله‌ای شروع نکنید."
        // This per-exercise symmetry uses the 70 cutoff. It is separate from the general
        // symmetryPercent parameter, which is tested against 82 only near the end of the chain.
        if ((romanianDeadliftMetrics?.symmetryPercent ?: 100) < 70) return "دو سمت لگن و زانو را هم‌سطح و با ریتم یکسان حرکت دهید."
        // Conventional deadlift checks run from range and spine through neck, bar path,
        // hip–shoulder timing, knee path, lockout, feet, tempo, return and symmetry. A rep scoring
        // 60 on both spine and tempo reports only the spine cue, because that check comes first.
        if ((deadliftMetrics?.rangeControlPercent ?: 100) < 70) return "از لگن با دامنه‌ی کامل‌تر اما کنترل‌شده خم شوید."
        if ((deadliftMetrics?.spineNeutralityPercent ?: 100) < 70) return "کمر و ستون بدن را خنثی و بلند نگه دارید."
        if ((deadliftMetrics?.neckPositionPercent ?: 100) < 70) return "گردن را در امتداد ستون بدن نگه دارید و به جلو نکشید."
        if ((deadliftMetrics?.barPathControlPercent ?: 100) < 70) return "وزنه را نزدیک ساق و ران نگه دارید."
        if ((deadliftMetrics?.hipShoulderSynchronizationPercent ?: 100) < 70) return "لگن و شانه را با هم بالا بیاورید؛ لگن را زودتر پرتاب نکنید."
        if ((deadliftMetrics?.kneePathControlPercent ?: 100) < 70) return "زانوها را در مسیر پنجه‌ها نگه دارید."
        if ((deadliftMetrics?.lockoutControlPercent ?: 100) < 70) return "بالای حرکت فقط صاف بایستید و به عقب تکیه ندهید."
        if ((deadliftMetrics?.footPressureControlPercent ?: 100) < 70) return "فشار را روی کل کف پا پخش کنید."
        if ((deadliftMetrics?.tempoControlPercent ?: 100) < 70) return "ددلیفت را آهسته‌تر و با کنترل بیشتری انجام دهید."
        if ((deadliftMetrics?.returnControlPercent ?: 100) < 70) return "پیش از تکرار بعدی به وضعیت شروع برگردید."
        if ((deadliftMetrics?.symmetryPercent ?: 100) < 70) return "دو سمت لگن و زانو را هم‌سطح و هماهنگ حرکت دهید."
        // Reverse lunge checks only four percentages, all at 70. The lead-knee cue outranks the
        // hip, torso and front-foot cues.
        if ((reverseLungeMetrics?.leadKneeTrackingPercent ?: 100) < 70) return "زانوی جلویی را در مسیر پنجه نگه دارید."
        if ((reverseLungeMetrics?.hipLevelPercent ?: 100) < 70) return "لگن را هم‌سطح و کنترل‌شده نگه دارید."
        if ((reverseLungeMetrics?.torsoControlPercent ?: 100) < 70) return "بالاتنه را عمودی‌تر نگه دارید."
        if ((reverseLungeMetrics?.frontFootStabilityPercent ?: 100) < 70) return "فشار پای جلو را روی کل کف پا حفظ کنید."
        // Step-up checks knee tracking, foot stability and torso control at 70 before the single
        // ratio test at the end of the block.
        if ((stepUpMetrics?.kneeTrackingPercent ?: 100) < 70) return "زانوی پای کار را در مسیر پنجه نگه دارید."
        if ((stepUpMetrics?.footStabilityPercent ?: 100) < 70) return "کل کف پای کار را روی سکو ثابت نگه دارید."
        if ((stepUpMetrics?.torsoControlPercent ?: 100) < 70) return "هنگام بالا رفتن بالاتنه را صاف‌تر نگه دارید."
        // maxHipRiseRatio defaults to 1.0. A value of 0.05 fires the height cue and 0.07 passes.
        // Being last in its block, it fires only when all three step-up percentages reached 70.
        if ((stepUpMetrics?.maxHipRiseRatio ?: 1.0) < 0.07) return "ارتفاع حرکت را کامل‌تر و با کنترل انجام دهید."
        // Chest press checks torso, wrist height and elbow path at 70, then the reach ratio.
        if ((chestPressMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را ثابت و بدون تاب‌دادن نگه دارید."
        if ((chestPressMetrics?.wristHeightControlPercent ?: 100) < 70) return "مچ‌ها را در مسیر هم‌سطح سینه نگه دارید."
        if ((chestPressMetrics?.elbowPathControlPercent ?: 100) < 70) return "مسیر آرنج را نزدیک و کنترل‌شده نگه دارید."
        // Unlike the other ratio checks, the default here equals the threshold, 1.08. It still
        // passes because the test is strict. A reach ratio of 1.02 fires the range cue; 1.08 or
        // more does not.
        if ((chestPressMetrics?.maxPressReachRatio ?: 1.08) < 1.08) return "پرس را با دامنه کامل‌تری به جلو تمام کنید."
        // Barbell bench press checks depth and bar path first, then elbows, wrist symmetry, torso,
        // tempo and return, each at 70.
        if ((barbellBenchPressMetrics?.barPathDepthControlPercent ?: 100) < 70) return "هالتر را تا عمق کنترل‌شده و قابل‌تکرار پایین بیاورید."
        if ((barbellBenchPressMetrics?.barPathControlPercent ?: 100) < 70) return "مسیر هالتر را عمودی و روی بخش میانی سینه کنترل کنید."
        if ((barbellBenchPressMetrics?.elbowPathControlPercent ?: 100) < 70) return "آرنج‌ها را با زاویه کنترل‌شده و بدون بازشدن افراطی حرکت دهید."
        if ((barbellBenchPressMetrics?.wristSymmetryPercent ?: 100) < 70) return "هر دو مچ را هم‌سطح نگه دارید و هالتر را کج نکنید."
        if ((barbellBenchPressMetrics?.torsoControlPercent ?: 100) < 70) return "شانه‌ها و لگن را روی نیمکت ثابت نگه دارید."
        if ((barbellBenchPressMetrics?.tempoControlPercent ?: 100) < 70) return "هالتر را آهسته‌تر پایین بیاورید و پرس را بدون پرتاب انجام دهید."
        if ((barbellBenchPressMetrics?.returnControlPercent ?: 100) < 70) return "پیش از تکرار بعدی به عمق شروع برگردید."
        // Follows the same seven-step order as the bench block, using dumbbell metrics. The
        // elbow-path and return cues are the same strings the bench block returns, so the text
        // alone does not show which exercise produced it.
        if ((inclineDumbbellPressMetrics?.dumbbellPathDepthControlPercent ?: 100) < 70) return "هر دو دمبل را تا عمق کنترل‌شده و یکسان پایین بیاورید."
        if ((inclineDumbbellPressMetrics?.dumbbellPathControlPercent ?: 100) < 70) return "مسیر دو دمبل را موازی و کنترل‌شده نگه دارید."
        if ((inclineDumbbellPressMetrics?.elbowPathControlPercent ?: 100) < 70) return "آرنج‌ها را با زاویه کنترل‌شده و بدون بازشدن افراطی حرکت دهید."
        if ((inclineDumbbellPressMetrics?.wristSymmetryPercent ?: 100) < 70) return "هر دو دمبل را هم‌سطح و با ریتم یکسان پرس کنید."
        if ((inclineDumbbellPressMetrics?.torsoControlPercent ?: 100) < 70) return "شانه‌ها و لگن را روی نیمکت شیب‌دار ثابت نگه دارید."
        if ((inclineDumbbellPressMetrics?.tempoControlPercent ?: 100) < 70) return "دمبل‌ها را آهسته‌تر پایین بیاورید و بدون پرتاب پرس کنید."
        if ((inclineDumbbellPressMetrics?.returnControlPercent ?: 100) < 70) return "پیش از تکرار بعدی به عمق شروع برگردید."
        // Fly checks put elbow softness first, so a locked elbow is reported before range, depth,
        // path, elbow path, symmetry, torso, tempo or return.
        if ((dumbbellFlyMetrics?.elbowSoftnessPercent ?: 100) < 70) return "آرنج‌ها را کمی نرم نگه دارید و در فلای قفل نکنید."
        if ((dumbbellFlyMetrics?.flyRangeControlPercent ?: 100) < 70) return "فلای را تا دامنه راحت و قابل‌تکرار باز کنید؛ کشش شانه را مجبور نکنید."
        if ((dumbbellFlyMetrics?.dumbbellPathDepthControlPercent ?: 100) < 70) return "دمبل‌ها را با عمق یکسان و کنترل‌شده پایین ببرید."
        if ((dumbbellFlyMetrics?.dumbbellPathControlPercent ?: 100) < 70) return "مسیر میانی دو دمبل را ثابت‌تر و بدون تاب‌دادن نگه دارید."
        if ((dumbbellFlyMetrics?.elbowPathControlPercent ?: 100) < 70) return "آرنج‌ها را در مسیر نرم و کنترل‌شده نگه دارید."
        if ((dumbbellFlyMetrics?.wristSymmetryPercent ?: 100) < 70) return "هر دو دمبل را هم‌سطح و با ریتم یکسان حرکت دهید."
        if ((dumbbellFlyMetrics?.torsoControlPercent ?: 100) < 70) return "شانه‌ها و لگن را روی نیمکت ثابت نگه دارید."
        if ((dumbbellFlyMetrics?.tempoControlPercent ?: 100) < 70) return "مرحله بازکردن و برگشت فلای را آهسته‌تر انجام دهید."
        if ((dumbbellFlyMetrics?.returnControlPercent ?: 100) < 70) return "پس از بازشدن کنترل‌شده، دمبل‌ها را کامل و آرام به هم نزدیک کنید."
        // Tricep pushdown checks lockout first, then elbow and wrist paths, wrist stacking, torso,
        // arm symmetry, tempo and return, all at 70.
        if ((tricepPushdownMetrics?.lockoutControlPercent ?: 100) < 70) return "آرنج را در پایین حرکت کنترل کنید و قفل تهاجمی نکنید."
        if ((tricepPushdownMetrics?.elbowPathControlPercent ?: 100) < 70) return "بازوی بالایی و آرنج را نزدیک دنده‌ها ثابت نگه دارید."
        if ((tricepPushdownMetrics?.wristPathControlPercent ?: 100) < 70) return "دسته را با دامنه‌ی کامل اما بدون تاب‌دادن پایین و بالا ببرید."
        if ((tricepPushdownMetrics?.wristStackControlPercent ?: 100) < 70) return "مچ را زیر آرنج و نزدیک مسیر بدن نگه دارید."
        if ((tricepPushdownMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را ثابت نگه دارید و برای پایین‌کشیدن کابل خم نشوید."
        if ((tricepPushdownMetrics?.armSymmetryPercent ?: 100) < 70) return "دو بازو را با ریتم یکسان حرکت دهید."
        if ((tricepPushdownMetrics?.tempoControlPercent ?: 100) < 70) return "مرحله‌ی برگشت سیم‌کش را آهسته‌تر انجام دهید."
        if ((tricepPushdownMetrics?.returnControlPercent ?: 100) < 70) return "پیش از تکرار بعدی به خم‌شدن کنترل‌شده‌ی آرنج برگردید."
        // Dumbbell row checks pull range first, so a shortened pull is reported ahead of elbow
        // path, torso, wrist, symmetry, tempo and return problems.
        if ((dumbbellRowMetrics?.pullRangeControlPercent ?: 100) < 70) return "دمبل را با دامنه‌ی کامل‌تری تا کنار بدن بکشید، بدون اینکه شانه را بالا ببرید."
        if ((dumbbellRowMetrics?.elbowPathControlPercent ?: 100) < 70) return "آرنج را در مسیر کنترل‌شده و نزدیک دنده‌ها به عقب بکشید."
        if ((dumbbellRowMetrics?.torsoControlPercent ?: 100) < 70) return "خم‌شدن از لگن را ثابت نگه دارید و برای کشیدن دمبل تنه را بالا نیاورید."
        if ((dumbbellRowMetrics?.wristStackControlPercent ?: 100) < 70) return "مچ و دمبل را نزدیک مسیر ساعد و بدون انحراف جانبی نگه دارید."
        if ((dumbbellRowMetrics?.armSymmetryPercent ?: 100) < 70) return "اگر دو دمبل استفاده می‌کنید، دو آرنج را با دامنه و ریتم یکسان حرکت دهید."
        if ((dumbbellRowMetrics?.tempoControlPercent ?: 100) < 70) return "دمبل را آهسته‌تر پایین بیاورید و در مسیر برگشت رها نکنید."
        if ((dumbbellRowMetrics?.returnControlPercent ?: 100) < 70) return "پس از کشش، دست را کامل و کنترل‌شده به وضعیت آویزان برگردانید."
        // Bent-over row has the longest block among the rows, with ten percentages at 70. Pull
        // range and hinge come before back, neck and the path checks.
        if ((bentOverRowMetrics?.pullRangeControlPercent ?: 100) < 70) return "هالتر را با دامنه‌ی کامل‌تری تا دنده‌ها بکشید، بدون بالا آوردن شانه‌ها."
        if ((bentOverRowMetrics?.hingeControlPercent ?: 100) < 70) return "خم‌بودن از لگن را ثابت نگه دارید و هنگام کشش تنه را بالا نیاورید."
        // The returned text itself tells the user that this back-neutrality score is only a camera
        // estimate.
        if ((bentOverRowMetrics?.backNeutralityControlPercent ?: 100) < 70) return "کمر را خنثی و بلند نگه دارید؛ این شاخص فقط تخمین دوربین است."
        if ((bentOverRowMetrics?.neckControlPercent ?: 100) < 70) return "گردن را در امتداد ستون بدن نگه دارید و سر را جلو نیاورید."
        if ((bentOverRowMetrics?.elbowPathControlPercent ?: 100) < 70) return "آرنج‌ها را نزدیک مسیر دنده‌ها و بدون بازشدن افراطی عقب ببرید."
        if ((bentOverRowMetrics?.wristPathControlPercent ?: 100) < 70) return "مچ و مسیر وزنه را نزدیک بدن و بدون انحراف جانبی نگه دارید."
        if ((bentOverRowMetrics?.hipStabilityControlPercent ?: 100) < 70) return "لگن را ثابت نگه دارید و برای کشیدن آرنج‌ها بالا و پایین نشوید."
        if ((bentOverRowMetrics?.armSymmetryPercent ?: 100) < 70) return "دو آرنج و دو مچ را با دامنه و ریتم یکسان حرکت دهید."
        if ((bentOverRowMetrics?.tempoControlPercent ?: 100) < 70) return "وزنه را آهسته‌تر پایین بیاورید و برگشت را رها نکنید."
        if ((bentOverRowMetrics?.returnControlPercent ?: 100) < 70) return "پس از کشش، آرنج‌ها را کامل و کنترل‌شده به وضعیت شروع برگردانید."
        // Pull-up checks begin with top clearance and pull range. Body rise, which catches partial
        // reps, only fires when elbow path also passed.
        if ((pullUpMetrics?.topClearanceControlPercent ?: 100) < 70) return "در بالای بارفیکس سر را بدون کشیدن گردن به سطح دست‌ها نزدیک کنید."
        if ((pullUpMetrics?.pullRangeControlPercent ?: 100) < 70) return "آرنج‌ها را با دامنه کامل‌تری پایین بکشید و در پایین به آویزان کنترل‌شده برگردید."
        if ((pullUpMetrics?.elbowPathControlPercent ?: 100) < 70) return "آرنج‌ها را به سمت پایین و نزدیک مسیر بدن بکشید؛ شانه‌ها را بالا نیندازید."
        if ((pullUpMetrics?.bodyRiseControlPercent ?: 100) < 70) return "بدن را با کشش واقعی بالاتر بیاورید و از نیمه‌تکرار پرهیز کنید."
        if ((pullUpMetrics?.torsoControlPercent ?: 100) < 70) return "دنده‌ها و لگن را ثابت نگه دارید و از تاب‌دادن تنه جلوگیری کنید."
        if ((pullUpMetrics?.wristPathControlPercent ?: 100) < 70) return "مچ‌ها را در مسیر ثابت میله نگه دارید و دست‌ها را به بیرون پرتاب نکنید."
        if ((pullUpMetrics?.armSymmetryPercent ?: 100) < 70) return "دو آرنج و دو دست را با دامنه و ریتم یکسان حرکت دهید."
        if ((pullUpMetrics?.tempoControlPercent ?: 100) < 70) return "مرحله پایین‌آمدن بارفیکس را آهسته‌تر و کنترل‌شده انجام دهید."
        if ((pullUpMetrics?.returnControlPercent ?: 100) < 70) return "پیش از تکرار بعدی به آویزان کامل اما کنترل‌شده برگردید."
        // Face pull checks face height first, then range, elbow path, shoulder rotation, torso,
        // wrist path, symmetry, tempo and return.
        if ((facePullMetrics?.faceHeightControlPercent ?: 100) < 70) return "دسته را تا نزدیکی صورت بکشید، بدون اینکه گردن را جلو بیاورید."
        if ((facePullMetrics?.pullRangeControlPercent ?: 100) < 70) return "آرنج‌ها را با دامنه کامل‌تری عقب ببرید و سپس آرام جلو بیاورید."
        if ((facePullMetrics?.elbowPathControlPercent ?: 100) < 70) return "آرنج‌ها را باز و در مسیر شانه نگه دارید؛ آن‌ها را پایین رها نکنید."
        if ((facePullMetrics?.shoulderRotationControlPercent ?: 100) < 70) return "در انتهای فیس‌پول دست‌ها را از هم باز و شانه‌ها را کنترل‌شده بچرخانید."
        if ((facePullMetrics?.torsoControlPercent ?: 100) < 70) return "برای کشیدن طناب به عقب تکیه ندهید؛ تنه را ثابت نگه دارید."
        if ((facePullMetrics?.wristPathControlPercent ?: 100) < 70) return "مچ‌ها را در مسیر کنترل‌شده و نزدیک ارتفاع صورت حرکت دهید."
        if ((facePullMetrics?.armSymmetryPercent ?: 100) < 70) return "دو آرنج و دو دست را با ارتفاع و ریتم یکسان حرکت دهید."
        if ((facePullMetrics?.tempoControlPercent ?: 100) < 70) return "مرحله برگشت فیس‌پول را آهسته‌تر و بدون رهاکردن کابل انجام دهید."
        if ((facePullMetrics?.returnControlPercent ?: 100) < 70) return "دست‌ها را پیش از تکرار بعدی کامل اما کنترل‌شده جلو ببرید."
        // Dips check depth first, then shoulder path, torso, wrist stacking, symmetry, tempo and
        // return, all at 70.
        if ((dipsMetrics?.depthControlPercent ?: 100) < 70) return "دیپ را تا عمق راحت و کنترل‌شده پایین ببرید؛ شانه را مجبور نکنید."
        if ((dipsMetrics?.shoulderPathControlPercent ?: 100) < 70) return "شانه و آرنج را در مسیر کنترل‌شده نگه دارید و شانه را جلو نیندازید."
        if ((dipsMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را ثابت و بدون تاب‌دادن جلو و عقب نگه دارید."
        if ((dipsMetrics?.wristStackControlPercent ?: 100) < 70) return "مچ‌ها را روی مسیر تکیه‌گاه و زیر ساعد نگه دارید."
        if ((dipsMetrics?.armSymmetryPercent ?: 100) < 70) return "دو سمت بدن را با عمق و ریتم یکسان حرکت دهید."
        if ((dipsMetrics?.tempoControlPercent ?: 100) < 70) return "پایین‌آمدن دیپ را آهسته‌تر انجام دهید."
        if ((dipsMetrics?.returnControlPercent ?: 100) < 70) return "پس از پایین‌رفتن، با کنترل کامل به قفل بالای حرکت برگردید."
        // Push-up checks body line, torso and wrist stacking at 70 before the two angle checks,
        // which use degrees instead of percentages.
        if ((pushUpMetrics?.bodyLineControlPercent ?: 100) < 70) return "شانه، لگن و مچ پا را در یک خط نگه دارید."
        if ((pushUpMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را هم‌راستا و بدون افت لگن نگه دارید."
        if ((pushUpMetrics?.wristStackControlPercent ?: 100) < 70) return "کف دست‌ها را تا حد امکان زیر شانه‌ها نگه دارید."
        // The direction flips here. A larger minimum elbow angle means a shallower bottom, so the
        // cue fires above 115. Bottoming out at 125 degrees returns the depth cue. A null object
        // defaults to 115.0, which is not greater than itself, so it passes.
        if ((pushUpMetrics?.minimumElbowAngleDegrees ?: 115.0) > 115.0) return "با کنترل بیشتری پایین بروید تا دامنه شنا کامل‌تر شود."
        // maxElbowExtensionDegrees must reach 150. A value of 143 fires the lockout cue, while the
        // 150.0 default for a null object passes.
        if ((pushUpMetrics?.maxElbowExtensionDegrees ?: 150.0) < 150.0) return "بالای شنا آرنج‌ها را کامل‌تر باز کنید."
        // Incline push-up checks the hand-support height ratio against 0.08 before support-height
        // stability. A ratio of 0.05 fires the placement cue.
        if ((inclinePushUpMetrics?.wristSupportHeightRatio ?: 1.0) < 0.08) return "دست‌ها را روی سطحی ثابت و کمی بالاتر از پاها قرار دهید."
        if ((inclinePushUpMetrics?.supportHeightControlPercent ?: 100) < 70) return "ارتفاع تکیه‌گاه دست‌ها را در طول حرکت ثابت نگه دارید."
        // Shoulder press checks torso and wrist stacking at 70 first, then symmetry at 80, then
        // two range checks.
        if ((shoulderPressMetrics?.torsoControlPercent ?: 100) < 70) return "دنده‌ها را پایین و تنه را روی لگن ثابت نگه دارید."
        if ((shoulderPressMetrics?.wristStackControlPercent ?: 100) < 70) return "مچ‌ها را نزدیک مسیر عمودی بالای شانه نگه دارید."
        // Arm symmetry for the shoulder press, both curls and both raises uses 80, stricter than
        // the 70 used elsewhere. A score of 75 fires here but would pass a 70 check.
        if ((shoulderPressMetrics?.armSymmetryPercent ?: 100) < 80) return "دو دست را با ارتفاع و ریتم یکسان پرس کنید."
        // A maxWristLiftRatio of 0.30 fires the overhead-range cue, while 0.35 passes. It is
        // checked before elbow extension, so short lifts are reported first.
        if ((shoulderPressMetrics?.maxWristLiftRatio ?: 1.0) < 0.35) return "وزنه‌ها را با دامنه کامل‌تری بالای سر ببرید."
        if ((shoulderPressMetrics?.maxElbowExtensionDegrees ?: 150.0) < 150.0) return "بالای سر آرنج‌ها را کامل‌تر باز کنید."
        // Bicep curl checks torso and elbow path at 70 and symmetry at 80, then two angle checks
        // in degrees.
        if ((bicepCurlMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را ثابت نگه دارید و از تاب‌دادن برای بالا آوردن وزنه کمک نگیرید."
        if ((bicepCurlMetrics?.elbowPathControlPercent ?: 100) < 70) return "بازوی بالایی را نزدیک دنده‌ها ثابت نگه دارید."
        if ((bicepCurlMetrics?.armSymmetryPercent ?: 100) < 80) return "دو دست را با دامنه و ریتم یکسان جمع کنید."
        // A smaller flexion angle means a fuller curl, so this check fires above 70 degrees. A
        // value of 78 returns the curl-range cue. The 0.0 default lies below the threshold, so a
        // null object passes.
        if ((bicepCurlMetrics?.minimumElbowFlexionDegrees ?: 0.0) > 70.0) return "آرنج را با کنترل بیشتری جمع کنید تا دامنه جلو بازو کامل‌تر شود."
        // The bottom of the curl must open to 140 degrees. A value of 132 fires the lower-range
        // cue, and the 140.0 default passes.
        if ((bicepCurlMetrics?.maxElbowExtensionDegrees ?: 140.0) < 140.0) return "وزنه را پایین‌تر و با کنترل تا نزدیک بازشدن کامل ببرید."
        // The cue text states that this grip score is only a proxy for the hand path. Wrist path,
        // elbow path and torso follow at 70, then symmetry at 80, then range, tempo and return.
        if ((hammerCurlMetrics?.gripNeutralityProxyPercent ?: 100) < 70) return "در جلو بازو چکشی دست‌ها را نزدیک بدن نگه دارید؛ این شاخص فقط proxy مسیر دست است."
        if ((hammerCurlMetrics?.wristPathControlPercent ?: 100) < 70) return "مسیر مچ را نزدیک دنده‌ها و بدون بازشدن جانبی حفظ کنید."
        if ((hammerCurlMetrics?.elbowPathControlPercent ?: 100) < 70) return "آرنج‌ها را نزدیک بدن نگه دارید و آن‌ها را جلو نیاورید."
        if ((hammerCurlMetrics?.torsoControlPercent ?: 100) < 70) return "برای بالا آوردن دمبل‌ها تنه را تاب ندهید."
        if ((hammerCurlMetrics?.armSymmetryPercent ?: 100) < 80) return "دو دمبل را با دامنه و ریتم یکسان حرکت دهید."
        if ((hammerCurlMetrics?.curlRangeControlPercent ?: 100) < 70) return "جلو بازو چکشی را با دامنه کامل‌تر و کنترل‌شده انجام دهید."
        if ((hammerCurlMetrics?.tempoControlPercent ?: 100) < 70) return "مرحله پایین‌آوردن دمبل را آهسته‌تر کنید و از تاب‌دادن جلوگیری کنید."
        if ((hammerCurlMetrics?.returnControlPercent ?: 100) < 70) return "پیش از تکرار بعدی به بازشدن کنترل‌شده آرنج برگردید."
        // Lateral raise has four checks. Shoulder height, elbow and torso use 70, and symmetry
        // uses 80.
        if ((lateralRaiseMetrics?.shoulderHeightControlPercent ?: 100) < 70) return "دست‌ها را تا نزدیک ارتفاع شانه بالا ببرید و از ارتفاع شانه بالاتر نروید."
        if ((lateralRaiseMetrics?.elbowControlPercent ?: 100) < 70) return "آرنج‌ها را کمی نرم اما باز نگه دارید و دست‌ها را با کنترل حرکت دهید."
        if ((lateralRaiseMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را ثابت نگه دارید و برای بالا بردن وزنه تاب ندهید."
        if ((lateralRaiseMetrics?.armSymmetryPercent ?: 100) < 80) return "هر دو دست را با ارتفاع و ریتم یکسان بالا ببرید."
        // Front raise adds a wrist-path check between torso and symmetry, followed by tempo and
        // return checks that the lateral raise block lacks.
        if ((frontRaiseMetrics?.shoulderHeightControlPercent ?: 100) < 70) return "دست‌ها را تا ارتفاع شانه بالا بیاورید و همان‌جا متوقف کنید."
        if ((frontRaiseMetrics?.elbowControlPercent ?: 100) < 70) return "آرنج‌ها را کمی نرم اما بیش از حد خم نکنید."
        if ((frontRaiseMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را ثابت نگه دارید و برای بالا بردن وزنه تاب ندهید."
        if ((frontRaiseMetrics?.wristPathControlPercent ?: 100) < 70) return "مچ‌ها را در مسیر جلو و نزدیک خط شانه نگه دارید؛ دست‌ها را به طرفین باز نکنید."
        if ((frontRaiseMetrics?.armSymmetryPercent ?: 100) < 80) return "هر دو دست را با ارتفاع و ریتم یکسان بالا ببرید."
        if ((frontRaiseMetrics?.tempoControlPercent ?: 100) < 70) return "نشر جلو را آهسته‌تر بالا ببرید و پایین‌آوردن را رها نکنید."
        if ((frontRaiseMetrics?.returnControlPercent ?: 100) < 70) return "پیش از تکرار بعدی هر دو دست را کامل و کنترل‌شده پایین بیاورید."
        // Jumping jack checks arm opening before foot opening and then their synchronization. A
        // rep with both arms and feet under 70 reports only the arm cue.
        if ((jumpingJackMetrics?.armOpenControlPercent ?: 100) < 70) return "هر دو دست را کامل‌تر و هم‌زمان بالا ببرید."
        if ((jumpingJackMetrics?.footOpenControlPercent ?: 100) < 70) return "پاها را با کنترل بیشتری باز کنید و نرم فرود بیایید."
        if ((jumpingJackMetrics?.armFootSynchronizationPercent ?: 100) < 70) return "باز شدن دست‌ها و پاها را هم‌زمان و هماهنگ کنید."
        if ((jumpingJackMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را صاف نگه دارید و نرم فرود بیایید."
        // High knees check knee height first, then single-knee control, torso and knee path, all
        // at 70.
        if ((highKneesMetrics?.kneeHeightControlPercent ?: 100) < 70) return "زانو را تا ارتفاع لگن و با کنترل بیشتری بالا بیاورید."
        if ((highKneesMetrics?.singleKneeControlPercent ?: 100) < 70) return "هر بار فقط یک زانو را بالا بیاورید و پای دیگر را پایین نگه دارید."
        if ((highKneesMetrics?.torsoControlPercent ?: 100) < 70) return "قفسه سینه را روی لگن نگه دارید و به جلو خم نشوید."
        if ((highKneesMetrics?.kneePathControlPercent ?: 100) < 70) return "زانو را در مسیر کنترل‌شده و نزدیک مچ بالا بیاورید."
        // Mountain climber checks knee height and single-knee control before body line, torso and
        // hip stability.
        if ((mountainClimberMetrics?.kneeHeightControlPercent ?: 100) < 70) return "زانو را با دامنه کامل‌تری به سمت سینه بیاورید."
        if ((mountainClimberMetrics?.singleKneeControlPercent ?: 100) < 70) return "هر بار فقط یک زانو را جلو بیاورید و پای دیگر را در پلانک نگه دارید."
        if ((mountainClimberMetrics?.bodyLineControlPercent ?: 100) < 70) return "شانه، لگن و مچ پا را در یک خط پلانک نگه دارید."
        if ((mountainClimberMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را موازی‌تر با زمین و بدون چرخش نگه دارید."
        if ((mountainClimberMetrics?.hipStabilityPercent ?: 100) < 70) return "لگن را ثابت نگه دارید و هنگام تعویض زانو بالا و پایین نروید."
        // Sit-up checks four percentages at 70, then a hip-travel ratio where a larger value is
        // worse.
        if ((sitUpMetrics?.kneePositionControlPercent ?: 100) < 70) return "زانوها را در زاویه راحت و ثابت نگه دارید."
        if ((sitUpMetrics?.torsoRangeControlPercent ?: 100) < 70) return "تنه را با کنترل کامل‌تر به سمت زانوها بیاورید."
        if ((sitUpMetrics?.neckPositionPercent ?: 100) < 70) return "با دست گردن را نکشید؛ حرکت را از تنه انجام دهید."
        if ((sitUpMetrics?.floorReturnPercent ?: 100) < 70) return "شانه‌ها را پیش از تکرار بعدی کامل‌تر به زمین برگردانید."
        // This check fires above its limit. A maxHipTravelRatio of 0.2 returns the hip cue, and
        // exactly 0.12 passes. The 0.0 default for a null object always passes.
        if ((sitUpMetrics?.maxHipTravelRatio ?: 0.0) > SIT_UP_HIP_TRAVEL_LIMIT) return "لگن را روی سطح نگه دارید و حرکت را از تنه انجام دهید."
        // Crunch checks knee position, torso range, neck, hips, tempo and floor return in that
        // order, all at 70.
        if ((crunchMetrics?.kneePositionControlPercent ?: 100) < 70) return "زانوها را راحت و ثابت نگه دارید و جای پاها را تنظیم کنید."
        if ((crunchMetrics?.torsoRangeControlPercent ?: 100) < 70) return "دنده‌ها را با دامنه‌ی کامل‌تر به سمت لگن جمع کنید، بدون کشیدن گردن."
        if ((crunchMetrics?.neckPositionPercent ?: 100) < 70) return "گردن را نکشید؛ چانه را راحت نگه دارید و حرکت را از تنه انجام دهید."
        if ((crunchMetrics?.hipStabilityPercent ?: 100) < 70) return "لگن را روی سطح نگه دارید و برای بالا آمدن از لگن کمک نگیرید."
        if ((crunchMetrics?.tempoControlPercent ?: 100) < 70) return "کرانچ را آهسته‌تر و بدون پرتاب انجام دهید."
        if ((crunchMetrics?.floorReturnPercent ?: 100) < 70) return "پیش از تکرار بعدی شانه‌ها را کامل و کنترل‌شده به سطح برگردانید."
        // Plank checks body line first, then hips, wrist stacking, neck and torso, all at 70.
        if ((plankMetrics?.bodyLineControlPercent ?: 100) < 70) return "شانه، لگن و مچ پا را در یک خط نگه دارید."
        if ((plankMetrics?.hipStabilityPercent ?: 100) < 70) return "لگن را هم‌سطح نگه دارید و اجازه ندهید بالا یا پایین برود."
        if ((plankMetrics?.wristStackControlPercent ?: 100) < 70) return "مچ‌ها را تا حد امکان زیر شانه‌ها قرار دهید."
        if ((plankMetrics?.neckPositionPercent ?: 100) < 70) return "گردن را در امتداد ستون بدن و نگاه را رو به زمین نگه دارید."
        if ((plankMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را موازی‌تر با زمین و بدون چرخش نگه دارید."
        // Wall sit checks knee angle first, then hip angle, torso, hip stability and knee–ankle
        // alignment.
        if ((wallSitMetrics?.kneeAngleControlPercent ?: 100) < 70) return "ارتفاع وال‌سیت را تنظیم کنید و زانوها را نزدیک زاویه هدف نگه دارید."
        if ((wallSitMetrics?.hipAngleControlPercent ?: 100) < 70) return "لگن را در وضعیت نشسته و پایدار نگه دارید."
        if ((wallSitMetrics?.torsoControlPercent ?: 100) < 70) return "پشت و تنه را تا حد امکان عمودی و ثابت نگه دارید."
        if ((wallSitMetrics?.hipStabilityPercent ?: 100) < 70) return "ارتفاع لگن را در طول نگه‌داری ثابت نگه دارید."
        if ((wallSitMetrics?.kneeAnkleAlignmentPercent ?: 100) < 70) return "زانوها را تا حد امکان در مسیر مچ پا نگه دارید."
        // Calf raise checks heel rise, knee extension, ankle range, return and torso, all at 70.
        if ((calfRaiseMetrics?.heelRiseControlPercent ?: 100) < 70) return "پاشنه را با دامنه‌ی کامل‌تر و بدون پرتاب بالا ببرید."
        if ((calfRaiseMetrics?.kneeExtensionControlPercent ?: 100) < 70) return "زانوی فعال را کشیده اما بدون قفل‌کردن نگه دارید."
        if ((calfRaiseMetrics?.ankleRangeControlPercent ?: 100) < 70) return "از پنجه بالا بروید و دامنه‌ی مچ را کامل‌تر کنید."
        if ((calfRaiseMetrics?.returnControlPercent ?: 100) < 70) return "پاشنه را آرام و کامل به سطح شروع برگردانید."
        if ((calfRaiseMetrics?.torsoControlPercent ?: 100) < 70) return "تنه را صاف نگه دارید و برای بالا رفتن تاب نخورید."
        // Glute bridge checks hip lift before hip extension, then knee angle, knee tracking and
        // return.
        if ((gluteBridgeMetrics?.hipLiftControlPercent ?: 100) < 70) return "لگن را با فشار باسن کمی بالاتر و تا دامنه کامل‌تری ببرید."
        if ((gluteBridgeMetrics?.hipExtensionControlPercent ?: 100) < 70) return "بالای پل، لگن را تا امتداد راحت شانه و زانو باز کنید."
        if ((gluteBridgeMetrics?.kneeAngleControlPercent ?: 100) < 70) return "زاویه زانو را راحت و ثابت نگه دارید و جای پاها را تنظیم کنید."
        if ((gluteBridgeMetrics?.kneeTrackingPercent ?: 100) < 70) return "زانوها را در مسیر مچ پا نگه دارید و اجازه ندهید به طرفین باز شوند."
        if ((gluteBridgeMetrics?.returnControlPercent ?: 100) < 70) return "لگن را آرام و کامل به سطح شروع برگردانید."
        // Hip thrust is the last exercise block. Getting past it means every supplied exercise
        // metric met its threshold.
        if ((hipThrustMetrics?.lockoutControlPercent ?: 100) < 70) return "بالای حرکت لگن را تا امتداد کنترل‌شده باز کنید و به کمر قوس ندهید."
        if ((hipThrustMetrics?.kneeTrackingPercent ?: 100) < 70) return "زانوها را در مسیر مچ پا نگه دارید."
        if ((hipThrustMetrics?.footPressureControlPercent ?: 100) < 70) return "فشار را روی کل کف پا پخش کنید."
        if ((hipThrustMetrics?.torsoControlPercent ?: 100) < 70) return "دنده‌ها را پایین و تنه را روی تکیه‌گاه ثابت نگه دارید."
        if ((hipThrustMetrics?.tempoControlPercent ?: 100) < 70) return "هیپ تراست را آهسته‌تر انجام دهید و بالای حرکت مکث کوتاه کنید."
        if ((hipThrustMetrics?.returnControlPercent ?: 100) < 70) return "لگن را کامل و آرام به وضعیت پایین برگردانید."
        // The general fallbacks start here. rangePercent is a plain Int with no default, so it is
        // always tested; a value of 65 returns the range cue.
        if (rangePercent < 70) return "دامنه حرکت را کمی کامل‌تر کنید."
        // Null skips this check. A supplied value needs 82 to pass, so 80 still fires the symmetry
        // cue.
        if (symmetryPercent != null && symmetryPercent < 82) return "هر دو سمت را هم‌زمان و هم‌سطح حرکت دهید."
        // A rep shorter than 900 ms counts as rushed: 850 ms fires the tempo cue and 900 ms
        // passes. It is checked after range and symmetry, so it only surfaces when both are
        // acceptable.
        if (durationMs < FAST_REP_DURATION_MS) return "آرام‌تر و با کنترل بیشتر حرکت کنید."
        // Both pauses must be short for this to fire. A bottom pause of 80 ms with a top pause of
        // 100 ms fires it. A bottom pause of 80 ms with a top pause of 150 ms passes, since one
        // pause of 120 ms or more is enough.
        if (bottomPauseMs < MIN_ENDPOINT_PAUSE_MS && topPauseMs < MIN_ENDPOINT_PAUSE_MS) return "در نقاط تغییر جهت مکث کوتاه داشته باشید."
        // Null skips this check, as it does for symmetry. A consistency of 70 fires the rhythm
        // cue, and 75 passes.
        if (consistencyPercent != null && consistencyPercent < 75) return "ریتم تکرارها را ثابت‌تر نگه دارید."
        // This praise message is returned only when every exercise block and every general check
        // passed. It is the only path that returns without finding a fault.
        return "تکرار کنترل‌شده بود؛ همین ریتم را حفظ کنید."
    }

    // Scores 0..100 how close two values are, relative to the larger magnitude (at least 1.0).
    private fun consistency(previous: Double, current: Double): Double {
        // The larger magnitude is the scale, and coerceAtLeast(1.0) keeps it from falling below 1.
        // This avoids dividing by zero when both values are 0, and it stops tiny values from
        // turning small absolute differences into huge relative ones.
        val denominator = maxOf(abs(previous), abs(current)).coerceAtLeast(1.0)
        // Turns the difference into a percentage of the scale and subtracts it from 100. For
        // previous 1000 and current 900: 100/1000 is 10%, giving 90. For 0.2 and 0.5, the scale is
        // 1.0, so the result is 70. For -5 and 5, the result is 100 − 200 = −100, clamped to 0.
        // Equal inputs always give 100.
        return (100.0 - (abs(current - previous) / denominator) * 100.0).coerceIn(0.0, 100.0)
    }

    /*
     * Answers, for one exercise fixed at construction, which kind of movement is being tracked, and
     * defines Profile, the per-exercise shape used to judge a rep. Each predicate compares the stored
     * exercise with one or two ExerciseType constants, so its answer never changes for the tracker's
     * life. Profile pairs an expected low/high range with functions over a RepSample: a motion value,
     * bottom and top phase checks and a symmetry value, plus a flag for held exercises, which defaults
     * to false.
     */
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


    // Per-exercise expected range, rep-phase detectors and optional left/right symmetry score.
    data class Profile(
        val expectedLow: Double,
        val expectedHigh: Double,
        val primary: (RepSample) -> Double,
        val bottom: (RepSample) -> Boolean,
        val top: (RepSample) -> Boolean,
        val symmetry: (RepSample) -> Double?,
        val isHold: Boolean = false,
    ) {
        /**
         * The symmetry helpers live in this companion alongside forExercise, which lets the
         * profiles refer to them as function references such as ::armSymmetry.
         */
        companion object {
            /*
             * Maps each exercise type to a Profile describing how a RepSample is judged: an expected range for
             * one primary measure, predicates that flag the bottom and top phases of a rep, and an optional
             * left/right symmetry score. forExercise picks per-exercise thresholds, and angleProfile fills in
             * primaryAngle as the primary measure for the many angle-based exercises. Between each bottom and
             * top threshold there is a band where neither predicate matches, so a sample there belongs to no
             * phase. Symmetry helpers merge several scores by keeping the lowest, so the worst component
             * decides. Hold exercises set isHold and never report a phase.
             */
            /**
             * Any exercise not listed falls to the else branch, which gives the range 0..180,
             * never matches bottom or top, and returns a null symmetry.
             */
            fun forExercise(exercise: ExerciseType): Profile = when (exercise) {
                // A primary angle of 100 matches neither predicate, because bottom needs 65 or
                // less and top needs 150 or more; both thresholds lie inside the 60..155 expected
                // range.
                ExerciseType.BICEP_CURL -> angleProfile(
                    expectedLow = 60.0,
                    expectedHigh = 155.0,
                    bottom = { it.primaryAngle <= 65.0 },
                    top = { it.primaryAngle >= 150.0 },
                    symmetry = ::armSymmetry,
                )
                // Uses the same thresholds and symmetry as the bicep curl.
                ExerciseType.HAMMER_CURL -> angleProfile(
                    expectedLow = 60.0,
                    expectedHigh = 155.0,
                    bottom = { it.primaryAngle <= HAMMER_CURL_BOTTOM_ELBOW_ANGLE },
                    top = { it.primaryAngle >= HAMMER_CURL_TOP_ELBOW_ANGLE },
                    symmetry = ::armSymmetry,
                )
                // Bottom is a closed band rather than a ceiling, so an angle of 55 is not bottom,
                // while 60 and 115 are; top starts exactly at expectedHigh.
                ExerciseType.SHOULDER_PRESS -> angleProfile(
                    expectedLow = 60.0,
                    expectedHigh = 155.0,
                    bottom = { it.primaryAngle in 60.0..115.0 },
                    top = { it.primaryAngle >= 155.0 },
                    symmetry = ::shoulderPressSymmetry,
                )
                // The primary value is the lower of the two arms. Bottom needs the higher arm at
                // 30 or less, and top needs the lower arm at 65 or more, so both arms must be down
                // for bottom and both up for top.
                ExerciseType.LATERAL_RAISE -> Profile(
                    expectedLow = 0.0,
                    expectedHigh = 90.0,
                    primary = { it.minimumArmElevationAngle },
                    bottom = { it.maximumArmElevationAngle <= 30.0 },
                    top = { it.minimumArmElevationAngle >= 65.0 },
                    symmetry = ::armElevationSymmetry,
                )
                // The range is a wrist lift ratio, not degrees. Primary takes the higher wrist,
                // but top checks the lower wrist, so one raised arm at 0.6 with the other at 0.3
                // is not top.
                ExerciseType.FRONT_RAISE -> Profile(
                    expectedLow = 0.0,
                    expectedHigh = 0.70,
                    primary = { maxOf(it.leftWristLiftRatio, it.rightWristLiftRatio) },
                    bottom = { maxOf(it.leftWristLiftRatio, it.rightWristLiftRatio) <= FRONT_RAISE_RETURN_LIFT },
                    top = { minOf(it.leftWristLiftRatio, it.rightWristLiftRatio) >= 0.45 },
                    symmetry = { pairSymmetry(it.leftWristLiftRatio, it.rightWristLiftRatio) },
                )
                // No symmetry lambda is passed, so angleProfile's default supplies a null score.
                ExerciseType.CHEST_PRESS -> angleProfile(
                    expectedLow = 105.0,
                    expectedHigh = 155.0,
                    bottom = { it.primaryAngle <= 110.0 },
                    top = { it.primaryAngle >= 150.0 },
                )
                // Shares its thresholds with the good morning and hip hinge profiles.
                ExerciseType.ROMANIAN_DEADLIFT -> angleProfile(
                    expectedLow = 125.0,
                    expectedHigh = 165.0,
                    bottom = { it.primaryAngle <= 130.0 },
                    top = { it.primaryAngle >= 160.0 },
                )
                // jumpingJackProgress is computed again in each lambda. For example, an arm ratio
                // of 0.11 and an ankle spread of 0.18 give (0.2 + 0.1) / 2 = 0.15, which counts as
                // bottom.
                ExerciseType.JUMPING_JACK -> Profile(
                    expectedLow = 0.0,
                    expectedHigh = 1.0,
                    primary = { jumpingJackProgress(it) },
                    bottom = { jumpingJackProgress(it) <= 0.15 },
                    top = { jumpingJackProgress(it) >= 0.85 },
                    symmetry = ::armSymmetry,
                )
                // Identical to the incline push-up profile and has no symmetry score.
                ExerciseType.PUSH_UP -> angleProfile(
                    expectedLow = 100.0,
                    expectedHigh = 160.0,
                    bottom = { it.primaryAngle <= 105.0 },
                    top = { it.primaryAngle >= 155.0 },
                )
                // The primary angle is clamped to 0..180 before scoring. Both phase predicates are
                // constant false, so a hold never produces bottom or top, and isHold marks it as
                // timed rather than counted.
                ExerciseType.PLANK_HOLD -> Profile(
                    expectedLow = 0.0,
                    expectedHigh = 30.0,
                    primary = { it.primaryAngle.coerceIn(0.0, 180.0) },
                    bottom = { false },
                    top = { false },
                    symmetry = { null },
                    isHold = true,
                )
                // squatSymmetry keeps the lower of the knee pair score and a hip-level score. A
                // hip difference of 0.05 gives 100 - 0.05 * 400 = 80, and a difference of 0.25 or
                // more clamps to 0.
                ExerciseType.SQUAT -> angleProfile(
                    expectedLow = 105.0,
                    expectedHigh = 165.0,
                    bottom = { it.primaryAngle <= 110.0 },
                    top = { it.primaryAngle >= 160.0 },
                    symmetry = ::squatSymmetry,
                )
                // Built directly, yet it takes primaryAngle just as angleProfile would. Only the
                // looser bottom of 112 and the low of 100 differ from the squat.
                ExerciseType.SUMO_SQUAT -> Profile(
                    expectedLow = 100.0,
                    expectedHigh = 165.0,
                    primary = { it.primaryAngle },
                    bottom = { it.primaryAngle <= 112.0 },
                    top = { it.primaryAngle >= 160.0 },
                    symmetry = ::squatSymmetry,
                )
                // Like the plank, this is a hold with no phases, but its primary angle is not
                // clamped.
                ExerciseType.WALL_SIT -> Profile(
                    expectedLow = 70.0,
                    expectedHigh = 120.0,
                    primary = { it.primaryAngle },
                    bottom = { false },
                    top = { false },
                    symmetry = { null },
                    isHold = true,
                )
                // Primary and bottom follow the more bent knee, so either leg reaching 110 counts
                // as bottom. Top needs both knees at 155 or more.
                ExerciseType.REVERSE_LUNGE -> Profile(
                    expectedLow = 90.0,
                    expectedHigh = 165.0,
                    primary = { minOf(it.leftKneeAngle, it.rightKneeAngle) },
                    bottom = { minOf(it.leftKneeAngle, it.rightKneeAngle) <= 110.0 },
                    top = { it.leftKneeAngle >= 155.0 && it.rightKneeAngle >= 155.0 },
                    symmetry = { null },
                )
                // barbellBenchPressSymmetry combines the elbow pair score with a score for wrist
                // level.
                ExerciseType.BENCH_PRESS -> angleProfile(
                    expectedLow = 105.0,
                    expectedHigh = 160.0,
                    bottom = { it.primaryAngle <= BARBELL_BENCH_PRESS_BOTTOM_ELBOW_ANGLE },
                    top = { it.primaryAngle >= 150.0 },
                    symmetry = ::barbellBenchPressSymmetry,
                )
                // Bottom is looser than the bench press, at 120 instead of 115.
                ExerciseType.INCLINE_DUMBBELL_PRESS -> angleProfile(
                    expectedLow = 105.0,
                    expectedHigh = 160.0,
                    bottom = { it.primaryAngle <= INCLINE_DUMBBELL_PRESS_BOTTOM_ELBOW_ANGLE },
                    top = { it.primaryAngle >= 150.0 },
                    symmetry = ::inclineDumbbellPressSymmetry,
                )
                // Angle alone does not decide the phase here. Bottom also needs a reachRatio of at
                // least 1.12, and top needs at most 0.95, so an angle of 140 with a reach of 1.0
                // matches neither.
                ExerciseType.DUMBBELL_FLY -> angleProfile(
                    expectedLow = 110.0,
                    expectedHigh = 170.0,
                    bottom = { it.reachRatio >= DUMBBELL_FLY_OPEN_REACH && it.primaryAngle >= DUMBBELL_FLY_MIN_ELBOW_ANGLE },
                    top = { it.reachRatio <= 0.95 && it.primaryAngle >= 135.0 },
                    symmetry = ::armSymmetry,
                )
                // Same thresholds as the push-up.
                ExerciseType.INCLINE_PUSH_UP -> angleProfile(
                    expectedLow = 100.0,
                    expectedHigh = 160.0,
                    bottom = { it.primaryAngle <= 105.0 },
                    top = { it.primaryAngle >= 155.0 },
                )
                // Bottom needs 95 or less and top 150 or more, both inside the 80..160 range.
                ExerciseType.DIPS -> angleProfile(
                    expectedLow = 80.0,
                    expectedHigh = 160.0,
                    bottom = { it.primaryAngle <= DIPS_BOTTOM_ELBOW_ANGLE },
                    top = { it.primaryAngle >= DIPS_TOP_ELBOW_ANGLE },
                    symmetry = ::armSymmetry,
                )
                // Shares these thresholds with the face pull.
                ExerciseType.PULL_UP -> angleProfile(
                    expectedLow = 80.0,
                    expectedHigh = 165.0,
                    bottom = { it.primaryAngle <= PULL_UP_BOTTOM_ELBOW_ANGLE },
                    top = { it.primaryAngle >= PULL_UP_TOP_ELBOW_ANGLE },
                    symmetry = ::armSymmetry,
                )
                // Top starts at 0.18, which equals expectedHigh, so a sample only reaches top when
                // its primary value is at the upper edge of the range.
                ExerciseType.CALF_RAISE -> Profile(
                    expectedLow = 0.0,
                    expectedHigh = 0.18,
                    primary = { it.heelToeHeightRatio },
                    bottom = { it.heelToeHeightRatio <= CALF_RAISE_RETURN_HEEL_RISE },
                    top = { it.heelToeHeightRatio >= CALF_RAISE_TARGET_HEEL_RISE },
                    symmetry = { null },
                )
                // The bent-over row has a lower expected floor, 75, than the dumbbell row, 80, but
                // the same phase thresholds.
                ExerciseType.BENT_OVER_ROW -> angleProfile(
                    expectedLow = 75.0,
                    expectedHigh = 165.0,
                    bottom = { it.primaryAngle <= BENT_OVER_ROW_PULL_ELBOW_ANGLE },
                    top = { it.primaryAngle >= BENT_OVER_ROW_TOP_ELBOW_ANGLE },
                    symmetry = ::armSymmetry,
                )
                // Same phase thresholds as the bent-over row.
                ExerciseType.DUMBBELL_ROW -> angleProfile(
                    expectedLow = 80.0,
                    expectedHigh = 165.0,
                    bottom = { it.primaryAngle <= DUMBBELL_ROW_PULL_ELBOW_ANGLE },
                    top = { it.primaryAngle >= 145.0 },
                    symmetry = ::armSymmetry,
                )
                // Matches the pull-up thresholds.
                ExerciseType.FACE_PULL -> angleProfile(
                    expectedLow = 80.0,
                    expectedHigh = 165.0,
                    bottom = { it.primaryAngle <= FACE_PULL_BOTTOM_ELBOW_ANGLE },
                    top = { it.primaryAngle >= FACE_PULL_TOP_ELBOW_ANGLE },
                    symmetry = ::armSymmetry,
                )
                // Both phases also check secondaryAngle. A primary of 125 with a secondary of 135
                // is not bottom, because the secondary must be at least 140.
                ExerciseType.DEADLIFT -> angleProfile(
                    expectedLow = 125.0,
                    expectedHigh = 165.0,
                    bottom = { it.primaryAngle <= 130.0 && it.secondaryAngle >= 140.0 },
                    top = { it.primaryAngle >= 160.0 && it.secondaryAngle >= 150.0 },
                    symmetry = ::squatSymmetry,
                )
                // Uses the higher of the two knee drives, so whichever leg is driving sets the
                // phase. Bottom needs both legs at 0.36 or less.
                ExerciseType.MOUNTAIN_CLIMBER -> Profile(
                    expectedLow = 0.0,
                    expectedHigh = 1.0,
                    primary = { max(it.leftKneeDriveRatio, it.rightKneeDriveRatio) },
                    bottom = { max(it.leftKneeDriveRatio, it.rightKneeDriveRatio) <= 0.36 },
                    top = { max(it.leftKneeDriveRatio, it.rightKneeDriveRatio) >= 0.54 },
                    symmetry = { null },
                )
                // Identical to the mountain climber profile.
                ExerciseType.HIGH_KNEES -> Profile(
                    expectedLow = 0.0,
                    expectedHigh = 1.0,
                    primary = { max(it.leftKneeDriveRatio, it.rightKneeDriveRatio) },
                    bottom = { max(it.leftKneeDriveRatio, it.rightKneeDriveRatio) <= 0.36 },
                    top = { max(it.leftKneeDriveRatio, it.rightKneeDriveRatio) >= 0.54 },
                    symmetry = { null },
                )
                // The direction is reversed: bottom is a large angle of 155 or more and top a
                // small one of 100 or less.
                ExerciseType.SIT_UP -> angleProfile(
                    expectedLow = 90.0,
                    expectedHigh = 180.0,
                    bottom = { it.primaryAngle >= 155.0 },
                    top = { it.primaryAngle <= SIT_UP_TARGET_TOP_ANGLE },
                )
                // Same thresholds as the Romanian deadlift.
                ExerciseType.GOOD_MORNING -> angleProfile(
                    expectedLow = 125.0,
                    expectedHigh = 165.0,
                    bottom = { it.primaryAngle <= 130.0 },
                    top = { it.primaryAngle >= 160.0 },
                )
                // Also reversed. Top at 115 or less sits exactly on expectedLow.
                ExerciseType.CRUNCH -> angleProfile(
                    expectedLow = 115.0,
                    expectedHigh = 180.0,
                    bottom = { it.primaryAngle >= 135.0 },
                    top = { it.primaryAngle <= 115.0 },
                )
                // The expected range is only 25 degrees wide, and top begins at its upper edge.
                ExerciseType.GLUTE_BRIDGE -> angleProfile(
                    expectedLow = 130.0,
                    expectedHigh = 155.0,
                    bottom = { it.primaryAngle <= 135.0 },
                    top = { it.primaryAngle >= 155.0 },
                )
                // Identical to the glute bridge.
                ExerciseType.HIP_THRUST -> angleProfile(
                    expectedLow = 130.0,
                    expectedHigh = 155.0,
                    bottom = { it.primaryAngle <= 135.0 },
                    top = { it.primaryAngle >= 155.0 },
                )
                // Bottom needs 110 or less and top 155 or more; the range reaches up to 175.
                ExerciseType.TRICEP_PUSHDOWN -> angleProfile(
                    expectedLow = 105.0,
                    expectedHigh = 175.0,
                    bottom = { it.primaryAngle <= TRICEP_PUSHDOWN_BOTTOM_ELBOW_ANGLE },
                    top = { it.primaryAngle >= TRICEP_PUSHDOWN_MIN_EXTENSION_ANGLE },
                    symmetry = ::armSymmetry,
                )
                // Same thresholds as the Romanian deadlift.
                ExerciseType.HIP_HINGE -> angleProfile(
                    expectedLow = 125.0,
                    expectedHigh = 165.0,
                    bottom = { it.primaryAngle <= 130.0 },
                    top = { it.primaryAngle >= 160.0 },
                )
                // This profile has the widest gap between phases among the angle profiles here,
                // from 120 to 150, and no symmetry score.
                ExerciseType.STEP_UP -> angleProfile(
                    expectedLow = 75.0,
                    expectedHigh = 165.0,
                    bottom = { it.primaryAngle <= 120.0 },
                    top = { it.primaryAngle >= 150.0 },
                )
                else -> angleProfile(
                    expectedLow = 0.0,
                    expectedHigh = 180.0,
                    bottom = { false },
                    top = { false },
                )
            }

            /**
             * Fixes primary to primaryAngle and leaves isHold at false, so every profile built
             * here counts reps.
             */
            private fun angleProfile(
                expectedLow: Double,
                expectedHigh: Double,
                bottom: (RepSample) -> Boolean,
                top: (RepSample) -> Boolean,
                symmetry: (RepSample) -> Double? = { null },
            ) = Profile(expectedLow, expectedHigh, { it.primaryAngle }, bottom, top, symmetry)

            /**
             * Averages the arm lift ratio, scaled by 0.55, with the ankle spread, scaled by 1.8,
             * without clamping. An arm ratio of 0.66 and a spread of 1.8 give (1.2 + 1.0) / 2 =
             * 1.1, which is above expectedHigh.
             */
            fun jumpingJackProgress(sample: RepSample): Double =
                (sample.minimumArmLiftRatio / 0.55 + sample.ankleSpreadRatio / 1.8) / 2.0

            /**
             * Compares the left and right arm lift ratios through pairSymmetry.
             */
            fun armSymmetry(sample: RepSample) = pairSymmetry(sample.leftArmLiftRatio, sample.rightArmLiftRatio)

            /**
             * Compares elevation angles rather than lift ratios; the lateral raise uses it.
             */
            fun armElevationSymmetry(sample: RepSample) =
                pairSymmetry(sample.leftArmElevationAngle, sample.rightArmElevationAngle)

            // Non-finite level differences are ignored rather than scored.
            fun squatSymmetry(sample: RepSample) = listOfNotNull(
                pairSymmetry(sample.leftKneeAngle, sample.rightKneeAngle),
                sample.hipLevelDifferenceRatio.takeIf { it.isFinite() }?.let { (100.0 - it * 400.0).coerceIn(0.0, 100.0) },
            ).minOrNull()

            /**
             * listOfNotNull drops any null component, and minOrNull returns null only when both
             * components are dropped.
             */
            fun shoulderPressSymmetry(sample: RepSample) = listOfNotNull(
                pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle),
                pairSymmetry(sample.leftWristLiftRatio, sample.rightWristLiftRatio),
            ).minOrNull()

            /**
             * A wrist difference of 0.09 scores 100 - 0.09 / 0.18 * 100 = 50, and 0.18 or more
             * clamps to 0. A non-finite difference is skipped, leaving only the elbow score.
             */
            fun barbellBenchPressSymmetry(sample: RepSample) = listOfNotNull(
                pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle),
                sample.wristLevelDifferenceRatio.takeIf { it.isFinite() }?.let {
                    (100.0 - it / 0.18 * 100.0).coerceIn(0.0, 100.0)
                },
            ).minOrNull()

            /**
             * Uses the same elbow pair score and the same 0.18 wrist-level scaling as
             * barbellBenchPressSymmetry.
             */
            fun inclineDumbbellPressSymmetry(sample: RepSample) = listOfNotNull(
                pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle),
                sample.wristLevelDifferenceRatio.takeIf { it.isFinite() }?.let {
                    (100.0 - it / 0.18 * 100.0).coerceIn(0.0, 100.0)
                },
            ).minOrNull()
            /*
             * Scores how evenly the left and right sides move in one rep sample, per exercise, as a 0..100
             * percentage. Each exercise function scores several paired joint measurements with pairSymmetry,
             * optionally adds a score from a level-difference ratio, and returns the lowest score.
             * Measurements that are not finite are dropped rather than counted as zero. Each call reads only
             * its sample, with no shared state and no required call order.
             */
            fun dumbbellFlySymmetry(sample: RepSample): Double? {
                val pair = pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle)
                // Maps the wrist level difference linearly so 0 scores 100 and 0.18 or more scores
                // 0; for example 0.09 gives 100 - 50 = 50. A negative ratio would exceed 100 and
                // is clamped to 100.
                val wrist = sample.wristLevelDifferenceRatio.takeIf { it.isFinite() }
                    ?.let { (100.0 - it / 0.18 * 100.0).coerceIn(0.0, 100.0) }
                // Taking the minimum means one lopsided measurement decides the whole score; when
                // every input is non-finite the list is empty and the result is null.
                return listOfNotNull(pair, wrist).minOrNull()
            }

            fun tricepPushdownSymmetry(sample: RepSample): Double? {
                val elbowSymmetry = pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle)
                val wristSymmetry = pairSymmetry(sample.leftWristLiftRatio, sample.rightWristLiftRatio)
                return listOfNotNull(elbowSymmetry, wristSymmetry).minOrNull()
            }

            fun dipsSymmetry(sample: RepSample): Double? {
                val elbowSymmetry = pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle)
                val upperArmTorsoSymmetry = pairSymmetry(
                    sample.leftUpperArmTorsoAngle,
                    sample.rightUpperArmTorsoAngle
                )
                return listOfNotNull(elbowSymmetry, upperArmTorsoSymmetry).minOrNull()
            }

            fun pullUpSymmetry(sample: RepSample): Double? {
                val elbowSymmetry = pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle)
                val upperArmTorsoSymmetry = pairSymmetry(
                    sample.leftUpperArmTorsoAngle,
                    sample.rightUpperArmTorsoAngle
                )
                val wristSymmetry = pairSymmetry(sample.leftWristLiftRatio, sample.rightWristLiftRatio)
                return listOfNotNull(elbowSymmetry, upperArmTorsoSymmetry, wristSymmetry).minOrNull()
            }

            fun facePullSymmetry(sample: RepSample): Double? {
                val elbowSymmetry = pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle)
                val upperArmTorsoSymmetry = pairSymmetry(
                    sample.leftUpperArmTorsoAngle,
                    sample.rightUpperArmTorsoAngle
                )
                val wristSymmetry = pairSymmetry(sample.leftWristLiftRatio, sample.rightWristLiftRatio)
                // Uses a wider tolerance than the fly: 0.28 maps to 0, so 0.14 gives 50.
                val wristLevelSymmetry = sample.wristLevelDifferenceRatio
                    .takeIf { it.isFinite() }
                    ?.let { (100.0 - it / 0.28 * 100.0).coerceIn(0.0, 100.0) }
                return listOfNotNull(
                    elbowSymmetry,
                    upperArmTorsoSymmetry,
                    wristSymmetry,
                    wristLevelSymmetry
                ).minOrNull()
            }

            fun dumbbellRowSymmetry(sample: RepSample): Double? {
                val elbowSymmetry = pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle)
                val upperArmTorsoSymmetry = pairSymmetry(
                    sample.leftUpperArmTorsoAngle,
                    sample.rightUpperArmTorsoAngle
                )
                return listOfNotNull(elbowSymmetry, upperArmTorsoSymmetry).minOrNull()
            }

            fun bentOverRowSymmetry(sample: RepSample): Double? {
                val elbowSymmetry = pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle)
                val upperArmTorsoSymmetry = pairSymmetry(
                    sample.leftUpperArmTorsoAngle,
                    sample.rightUpperArmTorsoAngle
                )
                val wristSymmetry = pairSymmetry(sample.leftWristLiftRatio, sample.rightWristLiftRatio)
                return listOfNotNull(elbowSymmetry, upperArmTorsoSymmetry, wristSymmetry).minOrNull()
            }

            fun bicepCurlSymmetry(sample: RepSample): Double? {
                val elbowSymmetry = pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle)
                val upperArmTorsoSymmetry = pairSymmetry(
                    sample.leftUpperArmTorsoAngle,
                    sample.rightUpperArmTorsoAngle
                )
                return listOfNotNull(elbowSymmetry, upperArmTorsoSymmetry).minOrNull()
            }

            fun hammerCurlSymmetry(sample: RepSample): Double? {
                val elbowSymmetry = pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle)
                val upperArmTorsoSymmetry = pairSymmetry(
                    sample.leftUpperArmTorsoAngle,
                    sample.rightUpperArmTorsoAngle
                )
                val wristSymmetry = pairSymmetry(sample.leftWristLiftRatio, sample.rightWristLiftRatio)
                // The hammer-grip percentages go through the same relative comparison as the joint
                // angles, so two values of 40 and 50 score 80.
                val hammerGripSymmetry = pairSymmetry(sample.leftHammerGripProxyPercent, sample.rightHammerGripProxyPercent)
                return listOfNotNull(
                    elbowSymmetry,
                    upperArmTorsoSymmetry,
                    wristSymmetry,
                    hammerGripSymmetry
                ).minOrNull()
            }

            fun deadliftSymmetry(sample: RepSample): Double? {
                val hipSymmetry = pairSymmetry(sample.leftHipAngle, sample.rightHipAngle)
                val kneeSymmetry = pairSymmetry(sample.leftKneeAngle, sample.rightKneeAngle)
                // The scale of 400 reaches 0 at a ratio of 0.25; a ratio of 0.1 gives 100 - 40 =
                // 60.
                val hipLevelSymmetry = sample.hipLevelDifferenceRatio
                    .takeIf { it.isFinite() }
                    ?.let { (100.0 - it * 400.0).coerceIn(0.0, 100.0) }
                // Knee and hip pairs plus hip level give three independent checks, and the worst
                // of them is returned.
                return listOfNotNull(hipSymmetry, kneeSymmetry, hipLevelSymmetry).minOrNull()
            }

            // Similarity of two values as a 0..100 percentage; null when either value is not finite.
            private fun pairSymmetry(first: Double, second: Double): Double? {
                if (!first.isFinite() || !second.isFinite()) return null
                // Differences are relative to the larger magnitude, so 90 and 100 score 100 -
                // 10/100*100 = 90. The 0.01 floor prevents division by zero: 0 and 0 score 100,
                // while 0 and 0.005 divide by 0.01 and score 50.
                val denominator = max(abs(first), abs(second)).coerceAtLeast(0.01)
                val difference = abs(first - second)
                // Clamping keeps the result in range when the signs differ: 10 and -10 give a
                // difference of 20 over 10, which is -100 and clamps to 0.
                return (100.0 - (difference / denominator * 100.0)).coerceIn(0.0, 100.0)
            }
        }
    }

    // Every per-exercise measurement starts unset until a rep provides it.
    init {
        // Kotlin runs property initializers and init blocks in textual order. These assignments
        // therefore run once per instance, after every declaration above already holds NaN.
        maxDumbbellFlyElbowPathDeviation = Double.NaN
        maxDumbbellFlyWristLevelDifference = Double.NaN
        maxDumbbellFlyTorsoAngle = Double.NaN
        maxDumbbellFlyMovementSpeed = Double.NaN

        // One min-named elbow angle is followed by six max-named slots.
        minTricepPushdownElbowAngle = Double.NaN
        maxTricepPushdownElbowExtension = Double.NaN
        maxTricepPushdownUpperArmTorsoAngle = Double.NaN
        maxTricepPushdownTorsoAngle = Double.NaN
        maxTricepPushdownWristDrop = Double.NaN
        maxTricepPushdownWristLateralOffset = Double.NaN
        maxTricepPushdownMovementSpeed = Double.NaN

        // Dips begin with two start reference slots, shoulder Y and torso length, before the
        // extremes.
        dipsStartShoulderY = Double.NaN
        dipsStartTorsoLength = Double.NaN
        minDipsElbowAngle = Double.NaN
        maxDipsElbowExtension = Double.NaN
        maxDipsShoulderDrop = Double.NaN
        maxDipsShoulderPathAngle = Double.NaN
        maxDipsTorsoAngle = Double.NaN
        maxDipsWristLateralOffset = Double.NaN
        maxDipsMovementSpeed = Double.NaN

        // Eight row slots: one min-named elbow angle, then max-named slots ending with movement
        // speed.
        minDumbbellRowElbowAngle = Double.NaN
        maxDumbbellRowElbowExtension = Double.NaN
        maxDumbbellRowUpperArmTorsoAngle = Double.NaN
        maxDumbbellRowElbowPathDeviation = Double.NaN
        maxDumbbellRowTorsoAngle = Double.NaN
        maxDumbbellRowWristLift = Double.NaN
        maxDumbbellRowWristLateralOffset = Double.NaN
        maxDumbbellRowMovementSpeed = Double.NaN

        // Bent-over row holds both a min and a max torso-angle slot. Once both are numbers, the
        // pair gives a range, e.g. 40.0 and 55.0 give 15.0; while either is NaN, the difference is
        // NaN.
        bentOverRowStartHipY = Double.NaN
        bentOverRowStartTorsoLength = Double.NaN
        minBentOverRowElbowAngle = Double.NaN
        maxBentOverRowElbowExtension = Double.NaN
        minBentOverRowTorsoAngle = Double.NaN
        maxBentOverRowTorsoAngle = Double.NaN
        maxBentOverRowHingeDeviation = Double.NaN
        minBentOverRowBackRounding = Double.NaN
        maxBentOverRowNeckForward = Double.NaN
        maxBentOverRowElbowPathDeviation = Double.NaN
        maxBentOverRowWristLift = Double.NaN
        maxBentOverRowWristLateralOffset = Double.NaN
        maxBentOverRowHipTravel = Double.NaN
        maxBentOverRowMovementSpeed = Double.NaN

        // Pull-up opens with shoulder Y and torso length start slots, like the dips block.
        pullUpStartShoulderY = Double.NaN
        pullUpStartTorsoLength = Double.NaN
        minPullUpElbowAngle = Double.NaN
        maxPullUpElbowExtension = Double.NaN
        maxPullUpHeadOverHands = Double.NaN
        maxPullUpBodyRise = Double.NaN
        maxPullUpUpperArmTorsoAngle = Double.NaN
        maxPullUpElbowPathDeviation = Double.NaN
        maxPullUpTorsoAngle = Double.NaN
        maxPullUpWristLateralOffset = Double.NaN
        maxPullUpGripWidth = Double.NaN
        maxPullUpMovementSpeed = Double.NaN

        // Face pull has two min-named slots, elbow angle and face distance, each needing the
        // Math.min-style first-sample check.
        minFacePullElbowAngle = Double.NaN
        maxFacePullElbowExtension = Double.NaN
        minFacePullFaceDistance = Double.NaN
        maxFacePullUpperArmTorsoAngle = Double.NaN
        maxFacePullElbowPathDeviation = Double.NaN
        maxFacePullWristSeparation = Double.NaN
        maxFacePullTorsoAngle = Double.NaN
        maxFacePullWristLateralOffset = Double.NaN
        maxFacePullMovementSpeed = Double.NaN

        // The push-up group ends with a min/max pair for incline support height; their difference
        // means nothing until both are set.
        minPushUpElbowAngle = Double.NaN
        maxPushUpElbowExtension = Double.NaN
        maxPushUpBodyLineDeviation = Double.NaN
        maxPushUpTorsoLean = Double.NaN
        maxPushUpWristLateralOffset = Double.NaN
        minInclineSupportHeight = Double.NaN
        maxInclineSupportHeight = Double.NaN

        // Shoulder press: four max-named slots and no min slot.
        maxShoulderPressWristLift = Double.NaN
        maxShoulderPressElbowExtension = Double.NaN
        maxShoulderPressTorsoLean = Double.NaN
        maxShoulderPressWristLateralOffset = Double.NaN

        // Min and max of the same elbow angle are kept, so the span covered in a rep is max minus
        // min once both are set, e.g. 160.0 - 45.0 = 115.0.
        minBicepCurlElbowAngle = Double.NaN
        maxBicepCurlElbowAngle = Double.NaN
        maxBicepCurlElbowDrift = Double.NaN
        maxBicepCurlTorsoLean = Double.NaN

        // Hammer curl adds wrist offset, a grip proxy and speed to the curl set, with the grip
        // slot min-named.
        minHammerCurlElbowAngle = Double.NaN
        maxHammerCurlElbowAngle = Double.NaN
        maxHammerCurlElbowDrift = Double.NaN
        maxHammerCurlTorsoLean = Double.NaN
        maxHammerCurlWristLateralOffset = Double.NaN
        minHammerCurlGripProxy = Double.NaN
        maxHammerCurlMovementSpeed = Double.NaN

        // Two slots here combine max and Minimum in their names; they are separate fields from the
        // plain max slots and start unset independently of them.
        maxLateralRaiseArmElevation = Double.NaN
        maxLateralRaiseMinimumElevation = Double.NaN
        maxLateralRaiseWristLift = Double.NaN
        maxLateralRaiseMinimumWristLift = Double.NaN
        minLateralRaiseElbowAngle = Double.NaN
        maxLateralRaiseTorsoLean = Double.NaN
        maxLateralRaiseArmElevationDifference = Double.NaN

        // Front raise reuses the lift and minimum-lift pattern of the lateral raise, plus torso
        // angle, offset and speed.
        maxFrontRaiseWristLift = Double.NaN
        maxFrontRaiseMinimumWristLift = Double.NaN
        minFrontRaiseElbowAngle = Double.NaN
        maxFrontRaiseTorsoAngle = Double.NaN
        maxFrontRaiseWristLateralOffset = Double.NaN
        maxFrontRaiseMovementSpeed = Double.NaN

        // Jumping jack opens with hip Y and torso length start slots, then four extremes.
        jumpingJackStartHipY = Double.NaN
        jumpingJackStartTorsoLength = Double.NaN
        maxJumpingJackMinimumArmLift = Double.NaN
        maxJumpingJackArmLift = Double.NaN
        maxJumpingJackAnkleSpread = Double.NaN
        maxJumpingJackTorsoLean = Double.NaN
        maxJumpingJackHipTravel = Double.NaN

        // High knees and mountain climber share a layout: two start slots, a max drive, a minimum
        // raised drive and an opposite drive, then posture and travel slots.
        highKneesStartHipY = Double.NaN
        highKneesStartTorsoLength = Double.NaN
        maxHighKneesDrive = Double.NaN
        minimumHighKneesRaisedDrive = Double.NaN
        maxHighKneesOppositeDrive = Double.NaN
        maxHighKneesTorsoLean = Double.NaN
        maxHighKneesPathOffset = Double.NaN
        maxHighKneesHipTravel = Double.NaN

        mountainClimberStartHipY = Double.NaN
        mountainClimberStartTorsoLength = Double.NaN
        maxMountainClimberDrive = Double.NaN
        minimumMountainClimberRaisedDrive = Double.NaN
        maxMountainClimberOppositeDrive = Double.NaN
        minimumMountainClimberBodyLine = Double.NaN
        maxMountainClimberTorsoAngle = Double.NaN
        maxMountainClimberHipTravel = Double.NaN

        // Sit-up keeps both minimum and max knee-angle slots, so a knee-angle span follows from
        // the pair once both are set.
        sitUpStartHipY = Double.NaN
        sitUpStartTorsoLength = Double.NaN
        minimumSitUpTorsoHipKneeAngle = Double.NaN
        minimumSitUpKneeAngle = Double.NaN
        maxSitUpKneeAngle = Double.NaN
        maxSitUpReturnAngle = Double.NaN
        maxSitUpNeckForward = Double.NaN
        maxSitUpHipTravel = Double.NaN

        // Pairs with crunchStartHipY, which is declared above the init block; both start as NaN.
        crunchStartTorsoLength = Double.NaN
        minimumCrunchTorsoHipKneeAngle = Double.NaN
        minimumCrunchKneeAngle = Double.NaN
        maxCrunchKneeAngle = Double.NaN
        maxCrunchNeckForward = Double.NaN
        maxCrunchHipTravel = Double.NaN
        maxCrunchMovementSpeed = Double.NaN
        maxCrunchReturnAngle = Double.NaN

        // Plank mixes one minimum-named body-line slot with four max-named slots after its start
        // pair.
        plankStartHipY = Double.NaN
        plankStartTorsoLength = Double.NaN
        minimumPlankBodyLine = Double.NaN
        maxPlankHipTravel = Double.NaN
        maxPlankWristLateralOffset = Double.NaN
        maxPlankNeckForward = Double.NaN
        maxPlankTorsoAngle = Double.NaN

        // Wall sit tracks deviations and offsets after its hip Y and torso length start pair.
        wallSitStartHipY = Double.NaN
        wallSitStartTorsoLength = Double.NaN
        maxWallSitKneeAngleDeviation = Double.NaN
        maxWallSitHipAngleDeviation = Double.NaN
        maxWallSitTorsoLean = Double.NaN
        maxWallSitHipTravel = Double.NaN
        maxWallSitKneeToAnkleOffset = Double.NaN

        // Calf raise starts from a single heel-to-toe ratio rather than a hip Y and torso length
        // pair.
        calfStartHeelToeRatio = Double.NaN
        maxCalfHeelRise = Double.NaN
        maxCalfAnkleAngle = Double.NaN
        minimumCalfKneeAngle = Double.NaN
        maxCalfTorsoLean = Double.NaN
        minimumCalfReturnHeelRise = Double.NaN

        // Glute bridge and hip thrust share a layout: start pair, hip lift, hip angle, a minimum
        // and maximum knee angle, knee-to-ankle offset and a minimum return lift.
        gluteBridgeStartHipY = Double.NaN
        gluteBridgeStartTorsoLength = Double.NaN
        maxGluteBridgeHipLift = Double.NaN
        maxGluteBridgeHipAngle = Double.NaN
        minimumGluteBridgeKneeAngle = Double.NaN
        maximumGluteBridgeKneeAngle = Double.NaN
        maxGluteBridgeKneeToAnkleOffset = Double.NaN
        minimumGluteBridgeReturnLift = Double.NaN

        // Hip thrust adds foot pressure, torso angle and movement speed to the glute bridge
        // layout.
        hipThrustStartHipY = Double.NaN
        hipThrustStartTorsoLength = Double.NaN
        maxHipThrustHipLift = Double.NaN
        maxHipThrustHipAngle = Double.NaN
        minimumHipThrustKneeAngle = Double.NaN
        maximumHipThrustKneeAngle = Double.NaN
        maxHipThrustKneeToAnkleOffset = Double.NaN
        maxHipThrustFootPressure = Double.NaN
        maxHipThrustTorsoAngle = Double.NaN
        maxHipThrustMovementSpeed = Double.NaN
        // The last slot set here; a slot added to this block keeps the uniform NaN start that
        // every isNaN check relies on.
        minimumHipThrustReturnLift = Double.NaN
    }
}

/**
 * Maps NaN and infinities to null, so the ?.let chains above leave a metric null instead of
 * scoring a missing reading.
 */
private fun Double.finiteOrNull(): Double? = takeIf { isFinite() }

