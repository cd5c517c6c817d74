/*
 * Holds the per-rep measurement state for a single exercise. That state is a shared motion range,
 * a list of symmetry samples, and one block of reference values and running extremes per exercise
 * type, grouped by exercise. Every Double slot begins as NaN, which marks "no sample yet", and the
 * init block gives a further run of exercise slots the same NaN start at construction. NaN fails
 * every ordered comparison and carries through arithmetic, so code that reads or updates these
 * slots has to test isNaN before comparing or subtracting.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ExerciseType

/**
 * The exercise passed in is fixed for the tracker's lifetime, so readings from one exercise never
 * mix with another's; tracking a different exercise takes a new instance.
 */
class RepQualityTracker(private val exercise: ExerciseType) {
    /**
     * Resolved once during construction from the constructor argument; both are vals, so the
     * profile cannot drift away from the exercise later.
     */
    private val profile = Profile.forExercise(exercise)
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
     * Starts empty and is owned by this tracker; the standard average() of an empty List<Double>
     * returns NaN, which matches the unset convention of the other slots.
     */
    private val symmetrySamples = mutableListOf<Double>()

    /**
     * The squat block puts reference slots ahead of max-named slots. A max-style update needs an
     * isNaN check here, because Math.max(NaN, 0.3) returns NaN and would leave the slot unset
     * forever.
     */
    private var squatTopHipY = Double.NaN
    private var squatTopTorsoLength = Double.NaN
    private var squatTopLeftFootRatio = Double.NaN
    private var squatTopRightFootRatio = Double.NaN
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
    private var romanianDeadliftStartTorsoLength = Double.NaN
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
    private var deadliftStartHipY = Double.NaN
    private var deadliftStartTorsoLength = Double.NaN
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
    private var reverseLungeTopLeftFootRatio = Double.NaN
    private var reverseLungeTopRightFootRatio = Double.NaN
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
    private var stepUpTopHipY = Double.NaN
    private var stepUpTopTorsoLength = Double.NaN
    private var stepUpTopFootRatio = Double.NaN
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
     * The only crunch slot declared outside the init block; the rest of the crunch group is set
     * there.
     */
    private var crunchStartHipY = Double.NaN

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
