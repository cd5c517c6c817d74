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
package com.torvalia.app.domain

import com.torvalia.app.model.RepQuality
import kotlin.math.roundToInt

/**
 * Calls are expected in the order start, any number of observe, then complete; observe and
 * complete do nothing useful unless start ran first.
 */
class RepQualityTracker {
    /**
     * Supplies the bottom and top tests that drive pause timing in start and observe.
     */
    private val profile: Profile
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

    fun start(sample: RepSample) {
        // Clearing first keeps values from a rep that was started but never completed from leaking
        // into this one.
        resetCurrent()
        active = true
        if (isSquat) {
            squatTopHipY = sample.hipY
            squatTopTorsoLength = sample.torsoLength
            squatTopLeftFootRatio = sample.leftHeelToeHeightRatio
            squatTopRightFootRatio = sample.rightHeelToeHeightRatio
        }
        if (isReverseLunge) {
            reverseLungeTopLeftFootRatio = sample.leftHeelToeHeightRatio
            reverseLungeTopRightFootRatio = sample.rightHeelToeHeightRatio
        }
        if (isStepUp) {
            stepUpTopHipY = sample.hipY
            stepUpTopTorsoLength = sample.torsoLength
            stepUpTopFootRatio = workingStepUpFootRatio(sample)
            // takeIf turns BILATERAL into null, so a two-sided step-up stores no side.
            stepUpWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isChestPress) {
            chestPressWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isBarbellBenchPress) {
            barbellBenchPressWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isInclineDumbbellPress) {
            inclineDumbbellPressWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isDumbbellFly) {
            dumbbellFlyWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isTricepPushdown) {
            tricepPushdownWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isDips) {
            dipsWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
            dipsStartShoulderY = sample.shoulderY
            dipsStartTorsoLength = sample.torsoLength
        }
        if (isDumbbellRow) {
            dumbbellRowWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isBentOverRow) {
            bentOverRowWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
            bentOverRowStartHipY = sample.hipY
            bentOverRowStartTorsoLength = sample.torsoLength
        }
        if (isPullUp) {
            pullUpWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
            pullUpStartShoulderY = sample.shoulderY
            pullUpStartTorsoLength = sample.torsoLength
        }
        if (isFacePull) {
            facePullWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isPushUp) {
            pushUpWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isInclinePushUp) {
            inclinePushUpWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isShoulderPress) {
            shoulderPressWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isBicepCurl) {
            bicepCurlWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isHammerCurl) {
            hammerCurlWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isFrontRaise) {
            // Unlike most exercises, front raise keeps the BILATERAL name instead of dropping it.
            frontRaiseWorkingSide = sample.side?.name
        }
        if (isJumpingJack) {
            jumpingJackStartHipY = sample.hipY
            jumpingJackStartTorsoLength = sample.torsoLength
        }
        if (isHighKnees) {
            highKneesStartHipY = sample.hipY
            highKneesStartTorsoLength = sample.torsoLength
        }
        if (isMountainClimber) {
            mountainClimberStartHipY = sample.hipY
            mountainClimberStartTorsoLength = sample.torsoLength
        }
        if (isSitUp) {
            sitUpStartHipY = sample.hipY
            sitUpStartTorsoLength = sample.torsoLength
            sitUpWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isCrunch) {
            crunchStartHipY = sample.hipY
            crunchStartTorsoLength = sample.torsoLength
            crunchWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isPlankHold) {
            plankStartHipY = sample.hipY
            plankStartTorsoLength = sample.torsoLength
            plankWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isWallSit) {
            wallSitStartHipY = sample.hipY
            wallSitStartTorsoLength = sample.torsoLength
            wallSitWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isGluteBridge) {
            gluteBridgeStartHipY = sample.hipY
            gluteBridgeStartTorsoLength = sample.torsoLength
            gluteBridgeWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isHipThrust) {
            hipThrustStartHipY = sample.hipY
            hipThrustStartTorsoLength = sample.torsoLength
            hipThrustWorkingSide = sample.side?.takeIf { it != BodySide.BILATERAL }?.name
        }
        if (isDeadlift) {
            deadliftStartHipY = sample.hipY
            deadliftStartTorsoLength = sample.torsoLength
            // Deadlift and Romanian deadlift also keep BILATERAL, so their side is null only when
            // the sample has no side.
            deadliftWorkingSide = sample.side?.name
        }
        if (isRomanianDeadlift) {
            romanianDeadliftStartTorsoLength = sample.torsoLength
            romanianDeadliftWorkingSide = sample.side?.name
        }
        if (isCalfRaise) {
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
        val delta = lastTimestampMs?.let { (sample.timestampMs - it).coerceIn(0L, 250L) } ?: 0L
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
        if (!active || durationMs !in 1L..120_000L) {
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
            val durationScore = consistency(previousDuration, durationMs)
            val rangeScore = previousRangePercent?.let { consistency(it, rangePercent) } ?: 100.0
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
            rangePercent = rangePercent,
            bottomPauseMs = bottomPauseMs,
            topPauseMs = topPauseMs,
            symmetryScore = symmetryScore,
            consistencyScore = consistencyScore,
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
}
