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
package com.torvalia.app.domain

import com.torvalia.app.model.ExerciseType

/**
 * Being internal, the class is visible only inside its own module. Both constructor parameters are
 * private vals, so the exercise and profile cannot be swapped later, and tracking a different
 * exercise needs a new instance.
 */
internal class RepQualityTracker(
    private val exercise: ExerciseType,
    private val profile: Profile,
) {
    /**
     * Both bounds start at 0.0, so until either is assigned the spread between them is zero.
     */
    private var minimumMotion = 0.0
    private var maximumMotion = 0.0
    /**
     * The list reference is a val and is never replaced, but its contents can change. It starts
     * empty, so any mean taken over it must handle a size of zero.
     */
    private val symmetrySamples = mutableListOf<Double>()

    /**
     * These top-of-movement references stay at 0.0 until assigned. A Double ratio against
     * squatTopTorsoLength while it is still 0.0 would give Infinity or NaN rather than throw.
     */
    private var squatTopHipY = 0.0
    private var squatTopTorsoLength = 0.0
    private var squatTopLeftFootRatio = 0.0
    private var squatTopRightFootRatio = 0.0
    private var maxSquatDepthDrop = 0.0
    private var maxSquatKneeDrift = 0.0
    private var maxSquatFootRise = 0.0
    private var maxSquatTorsoLean = 0.0
    private var maxSquatToeAngleDifference = 0.0
    /**
     * Stance width and toe-out angle are kept as a running sum plus an Int count rather than a
     * stored mean. For example, three samples summing to 1.5 give a mean of 1.5 / 3 = 0.5, and a
     * count of 0 leaves no mean to take.
     */
    private var squatStanceWidthSum = 0.0
    private var squatStanceWidthCount = 0
    private var squatToeOutAngleSum = 0.0
    private var squatToeOutAngleCount = 0
    private var maxGoodMorningHingeFlexion = 0.0
    private var maxGoodMorningTorsoLean = 0.0
    private var minimumGoodMorningBackRounding = 0.0
    private var maxGoodMorningNeckForward = 0.0
    private var maxGoodMorningKneeMovement = 0.0
    private var maxGoodMorningHipShift = 0.0
    private var maxGoodMorningWeightPath = 0.0
    /**
     * The working side is a nullable String, and null means no side has been recorded yet. The
     * same null-until-set rule holds for every other WorkingSide and LeadingSide field.
     */
    private var romanianDeadliftWorkingSide: String? = null
    /**
     * The phase flags such as BottomSeen, TopSeen, PeakSeen, PullSeen and OpenSeen all start false
     * for a new tracker.
     */
    private var romanianDeadliftBottomSeen = false
    private var romanianDeadliftStartTorsoLength = 0.0
    private var maxRomanianDeadliftHingeFlexion = 0.0
    private var minimumRomanianDeadliftBackRounding = 0.0
    private var maxRomanianDeadliftNeckForward = 0.0
    private var maxRomanianDeadliftKneeMovement = 0.0
    private var maxRomanianDeadliftHipShift = 0.0
    private var maxRomanianDeadliftWeightPath = 0.0
    private var maxRomanianDeadliftFootPressure = 0.0
    private var maxRomanianDeadliftHipLevelDifference = 0.0
    private var maxRomanianDeadliftHipAngleDifference = 0.0
    private var maxRomanianDeadliftKneeAngleDifference = 0.0
    private var maxRomanianDeadliftMovementSpeed = 0.0
    private var minimumRomanianDeadliftReturnedHingeFlexion = 0.0
    /**
     * The deadlift group mirrors the Romanian deadlift group and adds start hip height, hip drop,
     * grip width and stance width measures.
     */
    private var deadliftWorkingSide: String? = null
    private var deadliftBottomSeen = false
    private var deadliftStartHipY = 0.0
    private var deadliftStartTorsoLength = 0.0
    private var maxDeadliftHingeFlexion = 0.0
    private var maxDeadliftHipDrop = 0.0
    private var minimumDeadliftBackRounding = 0.0
    private var maxDeadliftNeckForward = 0.0
    private var maxDeadliftKneeToToeOffset = 0.0
    private var maxDeadliftWeightPath = 0.0
    private var maxDeadliftHipShoulderRise = 0.0
    private var maxDeadliftShoulderOverBar = 0.0
    private var maxDeadliftGripWidth = 0.0
    private var maxDeadliftStanceWidth = 0.0
    private var maxDeadliftFootPressure = 0.0
    private var maxDeadliftLockoutHyperextension = 0.0
    private var maxDeadliftHipLevelDifference = 0.0
    private var maxDeadliftHipAngleDifference = 0.0
    private var maxDeadliftKneeAngleDifference = 0.0
    private var maxDeadliftMovementSpeed = 0.0
    private var minimumDeadliftReturnedHipDrop = 0.0
    /**
     * These four working sides are declared together, apart from the rest of their exercises'
     * fields.
     */
    private var inclinePushUpWorkingSide: String? = null
    private var shoulderPressWorkingSide: String? = null
    private var bicepCurlWorkingSide: String? = null
    private var hammerCurlWorkingSide: String? = null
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
    private var frontRaiseWorkingSide: String? = null
    private var frontRaisePeakSeen = false
    private var frontRaiseReturnedToStart = false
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
    private var frontRaiseSymmetrySum = 0.0
    private var frontRaiseSymmetryCount = 0
    private var maxBicepCurlElbowDrift = 0.0
    private var maxBicepCurlTorsoLean = 0.0
    private var minBicepCurlElbowAngle = 0.0
    private var maxBicepCurlElbowAngle = 0.0
    private var hammerCurlPeakSeen = false
    private var maxHammerCurlElbowDrift = 0.0
    private var maxHammerCurlTorsoLean = 0.0
    private var maxHammerCurlWristLateralOffset = 0.0
    private var minHammerCurlGripProxy = 0.0
    private var maxHammerCurlMovementSpeed = 0.0
    private var minHammerCurlElbowAngle = 0.0
    private var maxHammerCurlElbowAngle = 0.0
    private var hammerCurlSymmetrySum = 0.0
    private var hammerCurlSymmetryCount = 0
    /**
     * Unlike the other running values, maxJumpingJackMinimumArmLift starts at 1.0 rather than 0.0.
     */
    private var maxJumpingJackMinimumArmLift = 1.0
    private var maxJumpingJackArmLift = 0.0
    private var maxJumpingJackAnkleSpread = 0.0
    private var jumpingJackSynchronizationSum = 0.0
    private var jumpingJackSynchronizationCount = 0
    private var maxJumpingJackTorsoLean = 0.0
    private var maxJumpingJackHipTravel = 0.0
    /**
     * The start references for hip height and torso length stay at 0.0 until a starting pose is
     * captured.
     */
    private var jumpingJackStartHipY = 0.0
    private var jumpingJackStartTorsoLength = 0.0
    private var highKneesWorkingSide: String? = null
    private var maxHighKneesDrive = 0.0
    private var minimumHighKneesRaisedDrive = 0.0
    private var maxHighKneesOppositeDrive = 0.0
    private var maxHighKneesTorsoLean = 0.0
    private var maxHighKneesPathOffset = 0.0
    private var maxHighKneesHipTravel = 0.0
    private var highKneesStartHipY = 0.0
    private var highKneesStartTorsoLength = 0.0
    private var mountainClimberWorkingSide: String? = null
    private var maxMountainClimberDrive = 0.0
    private var minimumMountainClimberRaisedDrive = 0.0
    private var maxMountainClimberOppositeDrive = 0.0
    private var minimumMountainClimberBodyLine = 0.0
    private var maxMountainClimberTorsoAngle = 0.0
    private var maxMountainClimberHipTravel = 0.0
    private var mountainClimberStartHipY = 0.0
    private var mountainClimberStartTorsoLength = 0.0
    private var sitUpWorkingSide: String? = null
    private var sitUpTopSeen = false
    private var minimumSitUpTorsoHipKneeAngle = 0.0
    private var minimumSitUpKneeAngle = 0.0
    private var maxSitUpKneeAngle = 0.0
    private var maxSitUpReturnAngle = 0.0
    private var maxSitUpNeckForward = 0.0
    private var maxSitUpHipTravel = 0.0
    private var sitUpStartHipY = 0.0
    private var sitUpStartTorsoLength = 0.0
    private var crunchWorkingSide: String? = null
    private var crunchTopSeen = false
    private var minimumCrunchTorsoHipKneeAngle = 0.0
    private var minimumCrunchKneeAngle = 0.0
    private var maxCrunchKneeAngle = 0.0
    private var maxCrunchNeckForward = 0.0
    private var maxCrunchHipTravel = 0.0
    private var maxCrunchMovementSpeed = 0.0
    private var maxCrunchReturnAngle = 0.0
    private var crunchStartHipY = 0.0
    private var crunchStartTorsoLength = 0.0
    private var plankWorkingSide: String? = null
    private var minimumPlankBodyLine = 0.0
    private var maxPlankHipTravel = 0.0
    private var maxPlankWristLateralOffset = 0.0
    private var maxPlankNeckForward = 0.0
    private var maxPlankTorsoAngle = 0.0
    private var plankStartHipY = 0.0
    private var plankStartTorsoLength = 0.0
    private var wallSitWorkingSide: String? = null
    private var wallSitStartHipY = 0.0
    private var wallSitStartTorsoLength = 0.0
    private var maxWallSitKneeAngleDeviation = 0.0
    private var maxWallSitHipAngleDeviation = 0.0
    private var maxWallSitTorsoLean = 0.0
    private var maxWallSitHipTravel = 0.0
    private var maxWallSitKneeToAnkleOffset = 0.0
    private var calfWorkingSide: String? = null
    private var calfStartHeelToeRatio = 0.0
    private var maxCalfHeelRise = 0.0
    private var maxCalfAnkleAngle = 0.0
    private var minimumCalfKneeAngle = 0.0
    private var maxCalfTorsoLean = 0.0
    private var minimumCalfReturnHeelRise = 0.0
    private var calfTopSeen = false
    private var gluteBridgeWorkingSide: String? = null
    private var gluteBridgeStartHipY = 0.0
    private var gluteBridgeStartTorsoLength = 0.0
    private var maxGluteBridgeHipLift = 0.0
    private var maxGluteBridgeHipAngle = 0.0
    private var minimumGluteBridgeKneeAngle = 0.0
    private var maximumGluteBridgeKneeAngle = 0.0
    private var maxGluteBridgeKneeToAnkleOffset = 0.0
    private var minimumGluteBridgeReturnLift = 0.0
    private var gluteBridgeTopSeen = false
    private var hipThrustWorkingSide: String? = null
    private var hipThrustStartHipY = 0.0
    private var hipThrustStartTorsoLength = 0.0
    private var maxHipThrustHipLift = 0.0
    private var maxHipThrustHipAngle = 0.0
    private var minimumHipThrustKneeAngle = 0.0
    private var maximumHipThrustKneeAngle = 0.0
    private var maxHipThrustKneeToAnkleOffset = 0.0
    private var maxHipThrustFootPressure = 0.0
    private var maxHipThrustTorsoAngle = 0.0
    private var maxHipThrustMovementSpeed = 0.0
    private var minimumHipThrustReturnLift = 0.0
    private var hipThrustTopSeen = false
    /**
     * The reverse lunge tracks a LeadingSide instead of a WorkingSide and keeps separate lead and
     * rear knee measures.
     */
    private var reverseLungeLeadingSide: String? = null
    private var reverseLungeTopLeftFootRatio = 0.0
    private var reverseLungeTopRightFootRatio = 0.0
    private var maxReverseLungeLeadKneeFlexion = 0.0
    private var maxReverseLungeRearKneeFlexion = 0.0
    private var maxReverseLungeLeadKneeTracking = 0.0
    private var maxReverseLungeRearKneeTracking = 0.0
    private var maxReverseLungeHipLevelDifference = 0.0
    private var maxReverseLungeTorsoLean = 0.0
    private var maxReverseLungeStanceLength = 0.0
    private var maxReverseLungeFrontFootRise = 0.0
    private var stepUpWorkingSide: String? = null
    private var stepUpTopHipY = 0.0
    private var stepUpTopTorsoLength = 0.0
    private var stepUpTopFootRatio = 0.0
    private var maxStepUpKneeDrive = 0.0
    private var maxStepUpHipRise = 0.0
    private var maxStepUpKneeTracking = 0.0
    private var maxStepUpTorsoLean = 0.0
    private var maxStepUpFootRise = 0.0
    /**
     * Pause lengths are Long millisecond counters that start at 0L.
     */
    private var bottomPauseMs = 0L
    private var topPauseMs = 0L
    /**
     * These hold the previous phase flags, and both are false at construction.
     */
    private var previousBottom = false
    private var previousTop = false
    /**
     * These three fields are nullable, so "no earlier value yet" stays distinct from a real 0. Any
     * comparison against them must handle null first.
     */
    private var previousRangePercent: Int? = null
    private var previousDurationMs: Long? = null
    private var lastTimestampMs: Long? = null

    /**
     * The tracker starts inactive.
     */
    private var active = false

    /**
     * The chest press group records a working side and running maxima for reach, elbow angle,
     * wrist height, elbow path, torso lean and wrist offset.
     */
    private var chestPressWorkingSide: String? = null
    private var maxChestPressReach = 0.0
    private var maxChestPressElbowAngle = 0.0
    private var maxChestPressWristHeight = 0.0
    private var maxChestPressElbowPathDeviation = 0.0
    private var maxChestPressTorsoLean = 0.0
    private var maxChestPressWristLateralOffset = 0.0

    /**
     * Like every barbell bench press field, this starts at 0.0, false or null; the group pairs
     * elbow angle extremes with bar path, wrist level, torso angle and speed measures.
     */
    private var minBarbellBenchPressElbowAngle = 0.0

    private var maxBarbellBenchPressElbowExtension = 0.0

    private var maxBarbellBenchPressReach = 0.0

    private var minBarbellBenchPressBarPathHeight = 0.0

    private var maxBarbellBenchPressBarPathHorizontalOffset = 0.0

    private var maxBarbellBenchPressElbowPathDeviation = 0.0

    private var maxBarbellBenchPressWristLevelDifference = 0.0

    private var maxBarbellBenchPressTorsoAngle = 0.0

    private var maxBarbellBenchPressMovementSpeed = 0.0

    private var barbellBenchPressWorkingSide: String? = null

    private var barbellBenchPressBottomSeen = false

    private var minInclineDumbbellPressElbowAngle = 0.0

    private var maxInclineDumbbellPressElbowExtension = 0.0

    private var maxInclineDumbbellPressReach = 0.0

    private var minInclineDumbbellPressPathHeight = 0.0

    private var maxInclineDumbbellPressPathHorizontalOffset = 0.0

    private var maxInclineDumbbellPressElbowPathDeviation = 0.0

    private var maxInclineDumbbellPressWristLevelDifference = 0.0

    private var maxInclineDumbbellPressTorsoAngle = 0.0

    private var maxInclineDumbbellPressMovementSpeed = 0.0

    private var inclineDumbbellPressWorkingSide: String? = null

    private var inclineDumbbellPressBottomSeen = false

    /**
     * The dumbbell fly is the only group that tracks an "open" phase flag rather than a bottom,
     * top, peak or pull flag.
     */
    private var dumbbellFlyOpenSeen = false

    private var maxDumbbellFlyReach = 0.0

    private var minDumbbellFlyElbowAngle = 0.0

    private var maxDumbbellFlyElbowExtension = 0.0

    private var maxDumbbellFlySeparation = 0.0

    private var minDumbbellFlyPathHeight = 0.0

    private var maxDumbbellFlyPathHorizontalOffset = 0.0

    private var maxDumbbellFlyElbowPathDeviation = 0.0

    private var maxDumbbellFlyWristLevelDifference = 0.0

    private var maxDumbbellFlyTorsoAngle = 0.0

    private var maxDumbbellFlyMovementSpeed = 0.0

    private var dumbbellFlyWorkingSide: String? = null

    private var tricepPushdownBottomSeen = false

    private var minTricepPushdownElbowAngle = 0.0

    private var maxTricepPushdownElbowExtension = 0.0

    private var maxTricepPushdownUpperArmTorsoAngle = 0.0

    private var maxTricepPushdownTorsoAngle = 0.0

    private var maxTricepPushdownWristDrop = 0.0

    private var maxTricepPushdownWristLateralOffset = 0.0

    private var maxTricepPushdownMovementSpeed = 0.0

    /**
     * The pushdown symmetry sum and count work as a pair. Dividing the sum by a count of 0 as
     * Doubles would give NaN.
     */
    private var tricepPushdownSymmetrySum = 0.0

    private var tricepPushdownSymmetryCount = 0

    private var tricepPushdownWorkingSide: String? = null

    private var dipsBottomSeen = false

    /**
     * The dips start references for shoulder height and torso length remain 0.0 until recorded.
     */
    private var dipsStartShoulderY = 0.0

    private var dipsStartTorsoLength = 0.0

    private var minDipsElbowAngle = 0.0

    private var maxDipsElbowExtension = 0.0

    private var maxDipsShoulderDrop = 0.0

    private var maxDipsShoulderPathAngle = 0.0

    private var maxDipsTorsoAngle = 0.0

    private var maxDipsWristLateralOffset = 0.0

    private var maxDipsMovementSpeed = 0.0

    private var dipsSymmetrySum = 0.0

    private var dipsSymmetryCount = 0

    private var dipsWorkingSide: String? = null

    private var dumbbellRowPullSeen = false

    private var minDumbbellRowElbowAngle = 0.0

    private var maxDumbbellRowElbowExtension = 0.0

    private var maxDumbbellRowUpperArmTorsoAngle = 0.0

    private var maxDumbbellRowElbowPathDeviation = 0.0

    private var maxDumbbellRowTorsoAngle = 0.0

    private var maxDumbbellRowWristLift = 0.0

    private var maxDumbbellRowWristLateralOffset = 0.0

    private var maxDumbbellRowMovementSpeed = 0.0

    private var dumbbellRowSymmetrySum = 0.0

    private var dumbbellRowSymmetryCount = 0

    private var dumbbellRowWorkingSide: String? = null

    private var bentOverRowPullSeen = false

    /**
     * The bent-over row keeps both a minimum and a maximum torso angle, plus start hip and torso
     * references.
     */
    private var bentOverRowStartHipY = 0.0

    private var bentOverRowStartTorsoLength = 0.0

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

    private var bentOverRowSymmetrySum = 0.0

    private var bentOverRowSymmetryCount = 0

    private var bentOverRowWorkingSide: String? = null

    private var pullUpTopSeen = false

    /**
     * The pull-up references the shoulder at the start rather than the hip, as the dips group
     * does.
     */
    private var pullUpStartShoulderY = 0.0

    private var pullUpStartTorsoLength = 0.0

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

    private var pullUpSymmetrySum = 0.0

    private var pullUpSymmetryCount = 0

    private var pullUpWorkingSide: String? = null

    private var facePullPullSeen = false

    private var minFacePullElbowAngle = 0.0

    private var maxFacePullElbowExtension = 0.0

    private var minFacePullFaceDistance = 0.0

    private var maxFacePullUpperArmTorsoAngle = 0.0

    private var maxFacePullElbowPathDeviation = 0.0

    private var maxFacePullWristSeparation = 0.0

    private var maxFacePullTorsoAngle = 0.0

    private var maxFacePullWristLateralOffset = 0.0

    private var maxFacePullMovementSpeed = 0.0

    private var facePullSymmetrySum = 0.0

    private var facePullSymmetryCount = 0

    private var facePullWorkingSide: String? = null

    private var minPushUpElbowAngle = 0.0

    private var maxPushUpElbowExtension = 0.0

    private var maxPushUpBodyLineDeviation = 0.0

    private var maxPushUpTorsoLean = 0.0

    private var maxPushUpWristLateralOffset = 0.0

    private var pushUpWorkingSide: String? = null

    /**
     * The incline support height keeps its minimum, maximum, sum and count, so both its range and
     * its mean can be derived from these four values.
     */
    private var minInclineSupportHeight = 0.0

    private var maxInclineSupportHeight = 0.0

    private var inclineSupportHeightSum = 0.0

    private var inclineSupportHeightCount = 0

    /**
     * The shoulder press group has no phase flag; its working side is declared earlier with the
     * other arm exercises.
     */
    private var maxShoulderPressWristLift = 0.0

    private var maxShoulderPressElbowExtension = 0.0

    private var maxShoulderPressTorsoLean = 0.0

    private var maxShoulderPressWristLateralOffset = 0.0

    /**
     * The constants are private const vals, so they are compile-time primitives visible only to
     * this class.
     */
    private companion object {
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

}
