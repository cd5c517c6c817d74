package com.torvalia.app.data

/**
 * Deprecated string keys used to store workout history fields for each exercise.
 */
object WorkoutHistoryStore {
    /**
     * Every value here is a const val, so Kotlin copies the string into each caller at compile
     * time, and a changed value only reaches callers once they are recompiled. The strings are the
     * names the data is stored under, so changing one means values already saved under the old
     * name are no longer found through this constant. This key names the history itself; the rest
     * name fields inside it.
     */
    @Deprecated("") const val KEY_HISTORY = "workout_history_v1"
    @Deprecated("") const val KEY_LOAD_SCOPE = "loadScope"
    @Deprecated("") const val KEY_LOAD_EQUIPMENT = "loadEquipment"
    @Deprecated("") const val KEY_ID = "id"
    @Deprecated("") const val KEY_IS_COMPLETED = "isCompleted"
    @Deprecated("") const val KEY_FORM_CUE_COUNT = "formCueCount"
    @Deprecated("") const val KEY_PLANNED_REPS = "plannedReps"
    /**
     * "workingSide" is the same stored name for every exercise that has a working side (incline
     * push-up, pull-up, glute bridge, front raise and others). Editing this string alone would
     * split one field into two.
     */
    @Deprecated("") const val KEY_PLANK_WORKING_SIDE = "workingSide"
    @Deprecated("") const val KEY_PLANK_BODY_LINE_CONTROL = "bodyLineControlPercent"
    /**
     * "torsoControlPercent" is repeated by most exercises below, so a value written through one
     * exercise's constant reads back through any other's.
     */
    @Deprecated("") const val KEY_PLANK_TORSO_CONTROL = "torsoControlPercent"
    @Deprecated("") const val KEY_PLANK_HIP_STABILITY = "hipStabilityPercent"

    /**
     * The constant says neck control but the stored name is "neckPositionPercent", the same as
     * KEY_GOOD_MORNING_NECK_POSITION.
     */
    @Deprecated("") const val KEY_PLANK_NECK_CONTROL = "neckPositionPercent"
    @Deprecated("") const val KEY_PLANK_WRIST_CONTROL = "wristStackControlPercent"
    /**
     * Shared with KEY_MOUNTAIN_CLIMBER_MIN_BODY_LINE.
     */
    @Deprecated("") const val KEY_PLANK_MIN_BODY_LINE = "minimumBodyLineAngleDegrees"
    /**
     * "maxHipTravelRatio" is shared with the jumping jack, high knees and mountain climber keys.
     */
    @Deprecated("") const val KEY_PLANK_MAX_HIP_TRAVEL = "maxHipTravelRatio"
    @Deprecated("") const val KEY_PLANK_MAX_TORSO_ANGLE = "maxTorsoAngleDegrees"
    @Deprecated("") const val KEY_PLANK_MAX_NECK_FORWARD = "maxNeckForwardRatio"
    @Deprecated("") const val KEY_PLANK_MAX_WRIST_OFFSET = "maxWristLateralOffsetRatio"
    /**
     * Same string as KEY_PLANK_BODY_LINE_CONTROL and KEY_MOUNTAIN_CLIMBER_BODY_LINE_CONTROL, so
     * all three constants read and write one field.
     */
    @Deprecated("") const val KEY_PUSH_UP_BODY_LINE_CONTROL = "bodyLineControlPercent"
    @Deprecated("") const val KEY_INCLINE_PUSH_UP_WORKING_SIDE = "workingSide"
    @Deprecated("") const val KEY_INCLINE_PUSH_UP_SUPPORT_HEIGHT = "wristSupportHeightRatio"
    @Deprecated("") const val KEY_INCLINE_PUSH_UP_SUPPORT_CONTROL = "supportHeightControlPercent"
    @Deprecated("") const val KEY_PULL_UP_WORKING_SIDE = "workingSide"
    @Deprecated("") const val KEY_PULL_UP_PULL_RANGE_CONTROL = "pullRangeControlPercent"
    @Deprecated("") const val KEY_PULL_UP_TOP_CLEARANCE_CONTROL = "topClearanceControlPercent"
    @Deprecated("") const val KEY_PULL_UP_TEMPO_CONTROL = "tempoControlPercent"
    @Deprecated("") const val KEY_PULL_UP_RETURN_CONTROL = "returnControlPercent"
    /**
     * Shared with the lateral raise, front raise and hammer curl keys. The incline dumbbell press
     * stores "wristSymmetryPercent" instead, which is a separate field.
     */
    @Deprecated("") const val KEY_PULL_UP_ARM_SYMMETRY = "armSymmetryPercent"
    @Deprecated("") const val KEY_PULL_UP_TORSO_CONTROL = "torsoControlPercent"
    @Deprecated("") const val KEY_PULL_UP_MAX_HEAD_OVER_HANDS = "maxHeadOverHandsRatio"
    /**
     * "minimumElbowAngleDegrees" is shared with the lateral raise, front raise and incline
     * dumbbell press keys.
     */
    @Deprecated("") const val KEY_PULL_UP_MIN_ELBOW_ANGLE = "minimumElbowAngleDegrees"
    /**
     * Shared with KEY_HAMMER_CURL_MAX_ELBOW_EXTENSION and
     * KEY_INCLINE_DUMBBELL_PRESS_MAX_ELBOW_EXTENSION.
     */
    @Deprecated("") const val KEY_PULL_UP_MAX_ELBOW_EXTENSION = "maxElbowExtensionDegrees"
    @Deprecated("") const val KEY_PULL_UP_MAX_UPPER_ARM_TORSO = "maxUpperArmTorsoAngleDegrees"
    @Deprecated("") const val KEY_PULL_UP_GRIP_WIDTH = "gripWidthRatio"
    @Deprecated("") const val KEY_PULL_UP_MAX_TORSO_ANGLE = "maxTorsoAngleDegrees"
    @Deprecated("") const val KEY_PULL_UP_MAX_BODY_RISE = "maxBodyRiseRatio"
    @Deprecated("") const val KEY_PULL_UP_MAX_WRIST_OFFSET = "maxWristLateralOffsetRatio"
    /**
     * "maxMovementSpeedRatio" is shared by the pull-up, front raise, hammer curl, hip thrust and
     * incline dumbbell press keys.
     */
    @Deprecated("") const val KEY_PULL_UP_MAX_SPEED = "maxMovementSpeedRatio"
    @Deprecated("") const val KEY_PULL_UP_ELBOW_PATH_CONTROL = "elbowPathControlPercent"
    @Deprecated("") const val KEY_PULL_UP_MAX_ELBOW_PATH = "maxElbowPathDeviationDegrees"
    @Deprecated("") const val KEY_PULL_UP_BODY_RISE_CONTROL = "bodyRiseControlPercent"
    @Deprecated("") const val KEY_PULL_UP_WRIST_PATH_CONTROL = "wristPathControlPercent"
    @Deprecated("") const val KEY_GLUTE_BRIDGE_WORKING_SIDE = "workingSide"
    @Deprecated("") const val KEY_GLUTE_BRIDGE_HIP_LIFT_CONTROL = "hipLiftControlPercent"
    /**
     * Glute bridge and hip thrust share most stored names (hip lift, knee angle bounds, knee
     * offset, hip angle, return lift, knee tracking). Hip extension control appears only here.
     */
    @Deprecated("") const val KEY_GLUTE_BRIDGE_HIP_EXTENSION_CONTROL = "hipExtensionControlPercent"
    @Deprecated("") const val KEY_GLUTE_BRIDGE_KNEE_ANGLE_CONTROL = "kneeAngleControlPercent"
    @Deprecated("") const val KEY_GLUTE_BRIDGE_KNEE_TRACKING = "kneeTrackingPercent"
    @Deprecated("") const val KEY_GLUTE_BRIDGE_RETURN_CONTROL = "returnControlPercent"
    @Deprecated("") const val KEY_GLUTE_BRIDGE_MAX_HIP_LIFT = "maxHipLiftRatio"
    @Deprecated("") const val KEY_GLUTE_BRIDGE_MIN_RETURN_LIFT = "minimumReturnedHipLiftRatio"
    @Deprecated("") const val KEY_GLUTE_BRIDGE_MIN_KNEE_ANGLE = "minimumKneeAngleDegrees"
    @Deprecated("") const val KEY_GLUTE_BRIDGE_MAX_KNEE_ANGLE = "maximumKneeAngleDegrees"
    @Deprecated("") const val KEY_GLUTE_BRIDGE_MAX_KNEE_OFFSET = "maxKneeToAnkleOffsetRatio"
    @Deprecated("") const val KEY_GLUTE_BRIDGE_MAX_HIP_ANGLE = "maxHipAngleDegrees"
    @Deprecated("") const val KEY_LATERAL_RAISE_SHOULDER_HEIGHT_CONTROL = "shoulderHeightControlPercent"
    @Deprecated("") const val KEY_LATERAL_RAISE_ELBOW_CONTROL = "elbowControlPercent"
    @Deprecated("") const val KEY_LATERAL_RAISE_TORSO_CONTROL = "torsoControlPercent"
    @Deprecated("") const val KEY_LATERAL_RAISE_MIN_ARM_ELEVATION = "minimumArmElevationAtTopDegrees"
    @Deprecated("") const val KEY_LATERAL_RAISE_MIN_WRIST_LIFT = "minimumWristLiftAtTopRatio"
    @Deprecated("") const val KEY_LATERAL_RAISE_MIN_ELBOW_ANGLE = "minimumElbowAngleDegrees"
    @Deprecated("") const val KEY_LATERAL_RAISE_MAX_ARM_ELEVATION = "maxArmElevationDegrees"
    @Deprecated("") const val KEY_LATERAL_RAISE_MAX_WRIST_LIFT = "maxWristLiftRatio"
    @Deprecated("") const val KEY_LATERAL_RAISE_MAX_ELEVATION_DIFF = "maxArmElevationDifferenceDegrees"
    @Deprecated("") const val KEY_LATERAL_RAISE_ARM_SYMMETRY = "armSymmetryPercent"
    @Deprecated("") const val KEY_FRONT_RAISE_WORKING_SIDE = "workingSide"
    @Deprecated("") const val KEY_FRONT_RAISE_TEMPO_CONTROL = "tempoControlPercent"
    @Deprecated("") const val KEY_FRONT_RAISE_RETURN_CONTROL = "returnControlPercent"
    @Deprecated("") const val KEY_FRONT_RAISE_SHOULDER_HEIGHT_CONTROL = "shoulderHeightControlPercent"
    @Deprecated("") const val KEY_FRONT_RAISE_WRIST_PATH_CONTROL = "wristPathControlPercent"
    @Deprecated("") const val KEY_FRONT_RAISE_TORSO_CONTROL = "torsoControlPercent"
    @Deprecated("") const val KEY_FRONT_RAISE_ELBOW_CONTROL = "elbowControlPercent"
    @Deprecated("") const val KEY_FRONT_RAISE_MIN_WRIST_LIFT = "minimumWristLiftAtTopRatio"
    @Deprecated("") const val KEY_FRONT_RAISE_MIN_ELBOW_ANGLE = "minimumElbowAngleDegrees"
    @Deprecated("") const val KEY_FRONT_RAISE_MAX_WRIST_LIFT = "maxWristLiftRatio"
    @Deprecated("") const val KEY_FRONT_RAISE_MAX_TORSO_ANGLE = "maxTorsoAngleDegrees"
    @Deprecated("") const val KEY_FRONT_RAISE_MAX_WRIST_OFFSET = "maxWristLateralOffsetRatio"
    @Deprecated("") const val KEY_FRONT_RAISE_MAX_SPEED = "maxMovementSpeedRatio"
    @Deprecated("") const val KEY_FRONT_RAISE_ARM_SYMMETRY = "armSymmetryPercent"
    @Deprecated("") const val KEY_FACE_PULL_WORKING_SIDE = "workingSide"
    @Deprecated("") const val KEY_FACE_PULL_PULL_RANGE_CONTROL = "pullRangeControlPercent"
    @Deprecated("") const val KEY_FACE_PULL_RETURN_CONTROL = "returnControlPercent"
    @Deprecated("") const val KEY_FACE_PULL_SHOULDER_ROTATION_CONTROL = "shoulderRotationControlPercent"
    @Deprecated("") const val KEY_FACE_PULL_WRIST_PATH_CONTROL = "wristPathControlPercent"
    @Deprecated("") const val KEY_FACE_PULL_TEMPO_CONTROL = "tempoControlPercent"
    @Deprecated("") const val KEY_FACE_PULL_TORSO_CONTROL = "torsoControlPercent"
    @Deprecated("") const val KEY_GOOD_MORNING_KNEE_CONTROL = "kneeControlPercent"
    @Deprecated("") const val KEY_GOOD_MORNING_NECK_POSITION = "neckPositionPercent"
    @Deprecated("") const val KEY_GOOD_MORNING_SPINE_NEUTRALITY = "spineNeutralityPercent"
    @Deprecated("") const val KEY_GOOD_MORNING_HINGE_FLEXION = "hingeFlexionDegrees"
    @Deprecated("") const val KEY_GOOD_MORNING_HIP_SHIFT = "maxHipShiftRatio"
    @Deprecated("") const val KEY_GOOD_MORNING_WEIGHT_PATH = "maxWeightPathOffsetRatio"
    @Deprecated("") const val KEY_GOOD_MORNING_TORSO_LEAN = "maxTorsoLeanDegrees"
    @Deprecated("") const val KEY_HAMMER_CURL_WORKING_SIDE = "workingSide"
    @Deprecated("") const val KEY_HAMMER_CURL_RANGE_CONTROL = "curlRangeControlPercent"
    @Deprecated("") const val KEY_HAMMER_CURL_RETURN_CONTROL = "returnControlPercent"
    @Deprecated("") const val KEY_HAMMER_CURL_TEMPO_CONTROL = "tempoControlPercent"
    @Deprecated("") const val KEY_HAMMER_CURL_ELBOW_PATH_CONTROL = "elbowPathControlPercent"
    @Deprecated("") const val KEY_HAMMER_CURL_TORSO_CONTROL = "torsoControlPercent"
    @Deprecated("") const val KEY_HAMMER_CURL_WRIST_PATH_CONTROL = "wristPathControlPercent"
    /**
     * "minimumElbowFlexionDegrees" is a different field from "minimumElbowAngleDegrees" used by
     * the other elbow-minimum keys. The two are not interchangeable.
     */
    @Deprecated("") const val KEY_HAMMER_CURL_MIN_ELBOW_FLEXION = "minimumElbowFlexionDegrees"
    @Deprecated("") const val KEY_HAMMER_CURL_MAX_ELBOW_EXTENSION = "maxElbowExtensionDegrees"
    @Deprecated("") const val KEY_HAMMER_CURL_MAX_SPEED = "maxMovementSpeedRatio"
    @Deprecated("") const val KEY_HAMMER_CURL_MAX_ELBOW_DRIFT = "maxElbowDriftDegrees"
    @Deprecated("") const val KEY_HAMMER_CURL_MAX_TORSO_LEAN = "maxTorsoLeanDegrees"
    @Deprecated("") const val KEY_HAMMER_CURL_MAX_WRIST_OFFSET = "maxWristLateralOffsetRatio"
    @Deprecated("") const val KEY_HAMMER_CURL_ARM_SYMMETRY = "armSymmetryPercent"
    @Deprecated("") const val KEY_HAMMER_CURL_GRIP_PROXY = "gripNeutralityProxyPercent"
    @Deprecated("") const val KEY_HIP_THRUST_WORKING_SIDE = "workingSide"
    @Deprecated("") const val KEY_HIP_THRUST_HIP_LIFT_CONTROL = "hipLiftControlPercent"
    @Deprecated("") const val KEY_HIP_THRUST_KNEE_ANGLE_CONTROL = "kneeAngleControlPercent"
    @Deprecated("") const val KEY_HIP_THRUST_RETURN_CONTROL = "returnControlPercent"
    @Deprecated("") const val KEY_HIP_THRUST_TEMPO_CONTROL = "tempoControlPercent"
    @Deprecated("") const val KEY_HIP_THRUST_LOCKOUT_CONTROL = "lockoutControlPercent"
    @Deprecated("") const val KEY_HIP_THRUST_FOOT_CONTROL = "footPressureControlPercent"
    @Deprecated("") const val KEY_HIP_THRUST_TORSO_CONTROL = "torsoControlPercent"
    @Deprecated("") const val KEY_HIP_THRUST_MIN_KNEE_ANGLE = "minimumKneeAngleDegrees"
    @Deprecated("") const val KEY_HIP_THRUST_MAX_KNEE_ANGLE = "maximumKneeAngleDegrees"
    @Deprecated("") const val KEY_HIP_THRUST_MAX_HIP_ANGLE = "maxHipAngleDegrees"
    @Deprecated("") const val KEY_HIP_THRUST_MAX_HIP_LIFT = "maxHipLiftRatio"
    @Deprecated("") const val KEY_HIP_THRUST_MAX_KNEE_OFFSET = "maxKneeToAnkleOffsetRatio"
    @Deprecated("") const val KEY_HIP_THRUST_MAX_SPEED = "maxMovementSpeedRatio"
    @Deprecated("") const val KEY_HIP_THRUST_MAX_FOOT_PRESSURE = "maxFootPressureOffsetRatio"
    @Deprecated("") const val KEY_HIP_THRUST_MAX_TORSO_ANGLE = "maxTorsoAngleDegrees"
    @Deprecated("") const val KEY_HIP_THRUST_KNEE_TRACKING = "kneeTrackingPercent"
    @Deprecated("") const val KEY_HIP_THRUST_MIN_RETURN_LIFT = "minimumReturnedHipLiftRatio"
    @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_WORKING_SIDE = "workingSide"
    @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_TEMPO_CONTROL = "tempoControlPercent"
    @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_RETURN_CONTROL = "returnControlPercent"
    @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_DUMBBELL_CONTROL = "dumbbellPathControlPercent"
    @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_ELBOW_CONTROL = "elbowPathControlPercent"
    @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_TORSO_CONTROL = "torsoControlPercent"
    @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_MIN_DUMBBELL_HEIGHT = "minimumDumbbellPathHeightRatio"
    @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_MIN_ELBOW_ANGLE = "minimumElbowAngleDegrees"
    @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_MAX_ELBOW_EXTENSION = "maxElbowExtensionDegrees"
    @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_MAX_REACH = "maxPressReachRatio"
    @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_MAX_TORSO_ANGLE = "maxTorsoAngleDegrees"
    @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_MAX_SPEED = "maxMovementSpeedRatio"
    @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_WRIST_SYMMETRY = "wristSymmetryPercent"
    @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_MAX_WRIST_LEVEL = "maxWristLevelDifferenceRatio"
    @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_MAX_DUMBBELL_OFFSET = "maxDumbbellPathHorizontalOffsetRatio"
    /**
     * "dumbbellPathDepthControlPercent" is a separate field from
     * KEY_INCLINE_DUMBBELL_PRESS_DUMBBELL_CONTROL's "dumbbellPathControlPercent".
     */
    @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_DEPTH_CONTROL = "dumbbellPathDepthControlPercent"
    @Deprecated("") const val KEY_INCLINE_DUMBBELL_PRESS_MAX_ELBOW_PATH = "maxElbowPathDeviationDegrees"
    @Deprecated("") const val KEY_JUMPING_JACK_ARM_OPEN_CONTROL = "armOpenControlPercent"
    @Deprecated("") const val KEY_JUMPING_JACK_FOOT_OPEN_CONTROL = "footOpenControlPercent"
    @Deprecated("") const val KEY_JUMPING_JACK_ARM_FOOT_SYNC = "armFootSynchronizationPercent"
    @Deprecated("") const val KEY_JUMPING_JACK_TORSO_CONTROL = "torsoControlPercent"
    @Deprecated("") const val KEY_JUMPING_JACK_MIN_ARM_LIFT = "minimumArmLiftAtOpenRatio"
    @Deprecated("") const val KEY_JUMPING_JACK_MAX_ARM_LIFT = "maxArmLiftRatio"
    @Deprecated("") const val KEY_JUMPING_JACK_MAX_ANKLE_SPREAD = "maxAnkleSpreadRatio"
    @Deprecated("") const val KEY_JUMPING_JACK_MAX_TORSO_LEAN = "maxTorsoLeanDegrees"
    @Deprecated("") const val KEY_JUMPING_JACK_MAX_HIP_TRAVEL = "maxHipTravelRatio"
    @Deprecated("") const val KEY_HIGH_KNEES_WORKING_SIDE = "workingSide"
    @Deprecated("") const val KEY_HIGH_KNEES_HEIGHT_CONTROL = "kneeHeightControlPercent"
    @Deprecated("") const val KEY_HIGH_KNEES_PATH_CONTROL = "kneePathControlPercent"
    @Deprecated("") const val KEY_HIGH_KNEES_TORSO_CONTROL = "torsoControlPercent"
    @Deprecated("") const val KEY_HIGH_KNEES_SINGLE_KNEE_CONTROL = "singleKneeControlPercent"
    /**
     * The constant says path offset but the stored name is "maxKneeToAnkleOffsetRatio", the same
     * as the glute bridge and hip thrust knee-offset keys.
     */
    @Deprecated("") const val KEY_HIGH_KNEES_MAX_PATH_OFFSET = "maxKneeToAnkleOffsetRatio"
    @Deprecated("") const val KEY_HIGH_KNEES_MIN_RAISED_DRIVE = "minimumRaisedKneeDriveRatio"
    @Deprecated("") const val KEY_HIGH_KNEES_MAX_DRIVE = "maxKneeDriveRatio"
    @Deprecated("") const val KEY_HIGH_KNEES_MAX_OPPOSITE_DRIVE = "maxOppositeKneeDriveRatio"
    @Deprecated("") const val KEY_HIGH_KNEES_MAX_HIP_TRAVEL = "maxHipTravelRatio"
    @Deprecated("") const val KEY_HIGH_KNEES_MAX_TORSO_LEAN = "maxTorsoLeanDegrees"
    @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_WORKING_SIDE = "workingSide"
    @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_BODY_LINE_CONTROL = "bodyLineControlPercent"
    /**
     * High knees and mountain climber share the knee height, single knee, raised drive, max drive
     * and opposite drive names.
     */
    @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_HEIGHT_CONTROL = "kneeHeightControlPercent"
    @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_HIP_STABILITY = "hipStabilityPercent"
    @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_SINGLE_KNEE_CONTROL = "singleKneeControlPercent"
    @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_TORSO_CONTROL = "torsoControlPercent"
    @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_MIN_BODY_LINE = "minimumBodyLineAngleDegrees"
    @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_MIN_RAISED_DRIVE = "minimumRaisedKneeDriveRatio"
    @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_MAX_DRIVE = "maxKneeDriveRatio"
    @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_MAX_OPPOSITE_DRIVE = "maxOppositeKneeDriveRatio"
    @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_MAX_HIP_TRAVEL = "maxHipTravelRatio"
    @Deprecated("") const val KEY_MOUNTAIN_CLIMBER_MAX_TORSO_ANGLE = "maxTorsoAngleDegrees"

}
