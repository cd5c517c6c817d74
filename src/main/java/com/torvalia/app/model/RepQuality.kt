/*
 * Describes the assessment of one rep: shared measures (range of motion, pauses, optional symmetry
 * and consistency, a text cue) plus exercise-specific metric objects. The init block checks the
 * shared measures when the object is built, so any instance has them in range, and bad values
 * throw IllegalArgumentException. The exercise-specific metrics are not checked here.
 */
package com.torvalia.app.model

/**
 * Every exercise-specific field defaults to null, so callers name only the ones they fill.
 */
data class RepQuality(
    val rangeOfMotionPercent: Int,
    val bottomPauseMs: Long,
    val topPauseMs: Long,
    val symmetryPercent: Int?,
    val consistencyPercent: Int?,
    val improvementCue: String,
    val squatMetrics: SquatQualityMetrics? = null,
    val goodMorningMetrics: GoodMorningQualityMetrics? = null,
    val deadliftMetrics: DeadliftQualityMetrics? = null,
    val romanianDeadliftMetrics: RomanianDeadliftQualityMetrics? = null,
    val reverseLungeMetrics: ReverseLungeQualityMetrics? = null,
    val stepUpMetrics: StepUpQualityMetrics? = null,
    val chestPressMetrics: ChestPressQualityMetrics? = null,
    val barbellBenchPressMetrics: BarbellBenchPressQualityMetrics? = null,
    val inclineDumbbellPressMetrics: InclineDumbbellPressQualityMetrics? = null,
    val dumbbellFlyMetrics: DumbbellFlyQualityMetrics? = null,
    val tricepPushdownMetrics: TricepPushdownQualityMetrics? = null,
    val dumbbellRowMetrics: DumbbellRowQualityMetrics? = null,
    val bentOverRowMetrics: BentOverRowQualityMetrics? = null,
    val pullUpMetrics: PullUpQualityMetrics? = null,
    val facePullMetrics: FacePullQualityMetrics? = null,
    val dipsMetrics: DipsQualityMetrics? = null,
    val pushUpMetrics: PushUpQualityMetrics? = null,
    val inclinePushUpMetrics: InclinePushUpQualityMetrics? = null,
    val shoulderPressMetrics: ShoulderPressQualityMetrics? = null,
    val bicepCurlMetrics: BicepCurlQualityMetrics? = null,
    val hammerCurlMetrics: HammerCurlQualityMetrics? = null,
    val lateralRaiseMetrics: LateralRaiseQualityMetrics? = null,
    val frontRaiseMetrics: FrontRaiseQualityMetrics? = null,
    val jumpingJackMetrics: JumpingJackQualityMetrics? = null,
    val highKneesMetrics: HighKneesQualityMetrics? = null,
    val mountainClimberMetrics: MountainClimberQualityMetrics? = null,
    val sitUpMetrics: SitUpQualityMetrics? = null,
    val crunchMetrics: CrunchQualityMetrics? = null,
    val plankMetrics: PlankQualityMetrics? = null,
    val wallSitMetrics: WallSitQualityMetrics? = null,
    val calfRaiseMetrics: CalfRaiseQualityMetrics? = null,
    val gluteBridgeMetrics: GluteBridgeQualityMetrics? = null,
    val hipThrustMetrics: HipThrustQualityMetrics? = null,
) {
    init {
        // The bounds are inclusive: 0 and 100 pass, while 101 or -1 throws.
        require(rangeOfMotionPercent in 0..100)
        // Zero is allowed, meaning no pause was held.
        require(bottomPauseMs >= 0L)
        require(topPauseMs >= 0L)
        // A null value skips its check because let runs only on non-null values, so "not measured"
        // stays valid.
        symmetryPercent?.let { require(it in 0..100) }
        consistencyPercent?.let { require(it in 0..100) }
        // An empty cue throws, and so does one of 181 UTF-16 chars.
        require(improvementCue.length in 1..180)
    }
}
