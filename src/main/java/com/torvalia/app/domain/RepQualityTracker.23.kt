/*
 * Holds the running measurements for one repetition as many private fields, grouped by
 * exercise-name prefix, and resetCurrent puts all of them back to their empty starting values.
 * Extremes and reference points start at Double.NaN so that "not measured yet" stays distinct from
 * a real zero. Averages are kept as a sum plus a count, side choices as nullable strings, and
 * phase markers as booleans. All of this state belongs to one instance, so a tracker follows one
 * stream of frames at a time. Its values carry from frame to frame until resetCurrent clears them.
 */
package com.torvalia.app.domain

/**
 * Nothing here is synchronized or volatile, and every field is a plain var or a mutable list, so
 * callers on more than one thread would need their own locking around an instance.
 */
class RepQualityTracker {

    /**
     * False both at construction and after resetCurrent, so a freshly built tracker and a reset
     * one cannot be told apart by this flag.
     */
    private var active = false
    /**
     * Null means no earlier frame is on record, so an elapsed time needs a second timestamp before
     * it can be formed; resetCurrent restores this null, which makes the next frame behave like
     * the very first.
     */
    private var lastTimestampMs: Long? = null

    /**
     * Seeded with NaN rather than 0 or infinity. kotlin.math.min and max return NaN whenever
     * either argument is NaN, so min(NaN, 0.4) stays NaN and the first sample must be stored
     * directly after an isNaN check. The range maximumMotion - minimumMotion, e.g. 0.9 - 0.4 =
     * 0.5, is NaN until both ends have been set.
     */
    private var minimumMotion = Double.NaN
    private var maximumMotion = Double.NaN

    /**
     * Values kept from the prior frame; both are false after reset, so the first frame of a rep is
     * compared against a state of neither position.
     */
    private var previousBottom = false
    private var previousTop = false
    /**
     * Totals in milliseconds begin at 0 rather than NaN because an empty sum has a natural value.
     * Long is used because Int overflows past 2,147,483,647 ms, about 24.8 days.
     */
    private var bottomPauseMs = 0L
    private var topPauseMs = 0L

    /**
     * Declared as val, so the same list object lives for the whole tracker and resetCurrent
     * empties it in place. It is empty after every reset, so any average taken over it has to
     * handle size 0.
     */
    private val symmetrySamples = mutableListOf<Double>()

    /**
     * Until both a squatTop reference and a later sample exist, any difference taken from them is
     * NaN, e.g. 0.62 - NaN = NaN. NaN spreads silently through Double arithmetic instead of
     * throwing, so a missing reference shows up as NaN output rather than as an error.
     */
    private var squatTopHipY = Double.NaN
    private var squatTopTorsoLength = Double.NaN
    private var squatTopLeftFootRatio = Double.NaN
    private var squatTopRightFootRatio = Double.NaN
    private var maxSquatDepthDrop = Double.NaN
    private var maxSquatKneeDrift = Double.NaN
    private var maxSquatFootRise = Double.NaN
    private var maxSquatTorsoLean = Double.NaN
    /**
     * The mean is kept as a sum and a count instead of a list, so memory stays constant however
     * long a rep runs. For example, widths of 1.2 and 1.4 give 2.6 / 2 = 1.3. With a count of 0,
     * 0.0 / 0 is Double division and yields NaN, not an exception.
     */
    private var squatStanceWidthSum = 0.0
    private var squatStanceWidthCount = 0
    private var maxSquatToeAngleDifference = Double.NaN
    private var squatToeOutAngleSum = 0.0
    private var squatToeOutAngleCount = 0

    /**
     * The minimum field uses the same NaN seed as the maxima around it, so it follows the same
     * first-sample rule; only the direction of comparison differs.
     */
    private var maxGoodMorningHingeFlexion = Double.NaN
    private var maxGoodMorningTorsoLean = Double.NaN
    private var minimumGoodMorningBackRounding = Double.NaN
    private var maxGoodMorningNeckForward = Double.NaN
    private var maxGoodMorningKneeMovement = Double.NaN
    private var maxGoodMorningHipShift = Double.NaN
    private var maxGoodMorningWeightPath = Double.NaN

    /**
     * The Romanian deadlift state mixes a start reference, a side that stays null until chosen,
     * running extremes, and a boolean marker. Every field in the group returns to its initial
     * value in resetCurrent.
     */
    private var romanianDeadliftStartTorsoLength = Double.NaN
    /**
     * Every WorkingSide field is a String compared by value, so each place that sets or tests it
     * must use exactly the same spelling; null stands for "no side chosen in this rep".
     */
    private var romanianDeadliftWorkingSide: String? = null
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
     * Like every BottomSeen, TopSeen, PeakSeen, PullSeen and OpenSeen flag, this starts false and
     * only resetCurrent sets it back to false, so each rep has to reach its own phase again.
     */
    private var romanianDeadliftBottomSeen = false
    private var minimumRomanianDeadliftReturnedHingeFlexion = Double.NaN

    /**
     * A NaN baseline makes every value derived from it NaN. If a start length is used as a
     * divisor, a zero length gives Infinity for a nonzero numerator (0.1 / 0.0) and NaN for 0.0 /
     * 0.0, so only a positive measured length makes a usable divisor.
     */
    private var deadliftStartHipY = Double.NaN
    private var deadliftStartTorsoLength = Double.NaN
    private var deadliftWorkingSide: String? = null
    private var maxDeadliftHingeFlexion = Double.NaN
    private var maxDeadliftHipDrop = Double.NaN
    private var minimumDeadliftBackRounding = Double.NaN
    private var deadliftBottomSeen = false

    private var reverseLungeLeadingSide: String? = null

    private var stepUpWorkingSide: String? = null

    private var chestPressWorkingSide: String? = null

    private var barbellBenchPressWorkingSide: String? = null
    private var barbellBenchPressBottomSeen = false

    private var inclineDumbbellPressWorkingSide: String? = null
    private var inclineDumbbellPressBottomSeen = false

    private var dumbbellFlyWorkingSide: String? = null
    private var dumbbellFlyOpenSeen = false

    /**
     * The sum and count go together: both must be reset or both kept. A stale count of 3 with a
     * fresh sum of 0.9 from one sample would report 0.3 instead of 0.9.
     */
    private var tricepPushdownWorkingSide: String? = null
    private var tricepPushdownBottomSeen = false
    private var tricepPushdownSymmetrySum = 0.0
    private var tricepPushdownSymmetryCount = 0

    /**
     * The same side, flag and sum-plus-count layout repeats for the dips, dumbbell row, bent-over
     * row, pull-up and face pull groups that follow, and each is cleared by resetCurrent.
     */
    private var dipsWorkingSide: String? = null
    private var dipsBottomSeen = false
    private var dipsSymmetrySum = 0.0
    private var dipsSymmetryCount = 0

    private var dumbbellRowWorkingSide: String? = null
    private var dumbbellRowPullSeen = false
    private var dumbbellRowSymmetrySum = 0.0
    private var dumbbellRowSymmetryCount = 0

    private var bentOverRowWorkingSide: String? = null
    private var bentOverRowPullSeen = false
    private var bentOverRowSymmetrySum = 0.0
    private var bentOverRowSymmetryCount = 0

    private var pullUpWorkingSide: String? = null
    private var pullUpTopSeen = false
    private var pullUpSymmetrySum = 0.0
    private var pullUpSymmetryCount = 0

    private var facePullWorkingSide: String? = null
    private var facePullPullSeen = false
    private var facePullSymmetrySum = 0.0
    private var facePullSymmetryCount = 0

    private var pushUpWorkingSide: String? = null

    /**
     * The support height mean is sum / count and is NaN while the count is 0. For example, samples
     * of 0.5 and 0.7 average to 0.6.
     */
    private var inclinePushUpWorkingSide: String? = null
    private var inclineSupportHeightSum = 0.0
    private var inclineSupportHeightCount = 0

    private var shoulderPressWorkingSide: String? = null

    private var bicepCurlWorkingSide: String? = null

    private var hammerCurlWorkingSide: String? = null
    private var hammerCurlPeakSeen = false
    private var hammerCurlSymmetrySum = 0.0
    private var hammerCurlSymmetryCount = 0

    /**
     * Two separate flags are kept here, so reaching the peak and returning to the start are
     * recorded independently of each other.
     */
    private var frontRaiseWorkingSide: String? = null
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

    private var sitUpWorkingSide: String? = null
    private var sitUpTopSeen = false

    private var crunchWorkingSide: String? = null
    private var crunchTopSeen = false

    private var plankWorkingSide: String? = null

    private var wallSitWorkingSide: String? = null

    private var calfWorkingSide: String? = null
    private var calfTopSeen = false

    private var gluteBridgeWorkingSide: String? = null
    private var gluteBridgeTopSeen = false

    private var hipThrustWorkingSide: String? = null
    private var hipThrustTopSeen = false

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
}
