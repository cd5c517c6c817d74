package com.torvalia.app.domain

import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.GoodMorningQualityMetrics
import com.torvalia.app.model.RomanianDeadliftQualityMetrics
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Keeps running extremes of form measurements across a rep, with one group of fields per exercise,
 * and turns them into quality metrics with percent scores. recordReverseLungeMetrics updates the
 * reverse-lunge extremes one sample at a time. The metrics builders read the stored extremes and
 * return null when the exercise does not match or nothing was measured.
 */
class RepQualityTracker {
    /**
     * Selects which builder produces metrics; goodMorningMetrics compares it directly with
     * GOOD_MORNING.
     */
    private val exercise: ExerciseType
    /**
     * Good-morning extremes. Back rounding is tracked as a minimum angle and the rest as maxima.
     * Each is read through a finiteness check, so a non-finite value leaves the related metric
     * null.
     */
    private var maxGoodMorningHingeFlexion = 0.0
    private var maxGoodMorningTorsoLean = 0.0
    private var minimumGoodMorningBackRounding = 0.0
    private var maxGoodMorningNeckForward = 0.0
    private var maxGoodMorningKneeMovement = 0.0
    private var maxGoodMorningHipShift = 0.0
    private var maxGoodMorningWeightPath = 0.0
    /**
     * Romanian deadlift extremes. Hinge flexion feeds rangeControlPercent, and the angle and level
     * differences feed the symmetry score.
     */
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
    /**
     * Smallest hinge flexion seen on the return. It is scored by returnControlPercent, where lower
     * is better.
     */
    private var minimumRomanianDeadliftReturnedHingeFlexion = 0.0
    /**
     * Set to "LEFT" or "RIGHT" only when the knee angles differ by at least 5 degrees, and null
     * until then. It keeps its last value otherwise.
     */
    private var reverseLungeLeadingSide: String? = null
    /**
     * Heel-to-toe height ratios at the top position, used as the baselines for heel rise. A
     * non-finite baseline makes that side's rise NaN.
     */
    private var reverseLungeTopLeftFootRatio = 0.0
    private var reverseLungeTopRightFootRatio = 0.0
    /**
     * Flexion is 180 minus the knee angle, so the deeper knee gives lead flexion and the shallower
     * knee gives rear flexion.
     */
    private var maxReverseLungeLeadKneeFlexion = 0.0
    private var maxReverseLungeRearKneeFlexion = 0.0
    private var maxReverseLungeLeadKneeTracking = 0.0
    private var maxReverseLungeRearKneeTracking = 0.0
    private var maxReverseLungeHipLevelDifference = 0.0
    private var maxReverseLungeTorsoLean = 0.0
    private var maxReverseLungeStanceLength = 0.0
    private var maxReverseLungeFrontFootRise = 0.0
    /**
     * Passed as is into workingSide. A non-null value alone is enough for romanianDeadliftMetrics
     * to return metrics.
     */
    private var romanianDeadliftWorkingSide: String? = null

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
            hipAngleDifference?.let { (100.0 - (it / 16.0) * 100.0).roundToInt().coerceIn(0, 100) },
            kneeAngleDifference?.let { (100.0 - (it / 16.0) * 100.0).roundToInt().coerceIn(0, 100) },
            hipLevelDifference?.let { (100.0 - (it / 0.12) * 100.0).roundToInt().coerceIn(0, 100) },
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
                (it / 55.0 * 100.0).roundToInt().coerceIn(0, 100)
            },
            minimumBackRoundingAngleDegrees = spineNeutrality,
            spineNeutralityPercent = spineNeutrality?.let {
                (((it - 145.0) / (170.0 - 145.0)) * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxNeckForwardRatio = neckPosition,
            neckPositionPercent = neckPosition?.let {
                (100.0 - (it / 0.35) * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxKneeToHipMovementRatio = kneeControl,
            kneeControlPercent = kneeControl?.let {
                (100.0 - ((it - 0.45).coerceAtLeast(0.0) / 0.30) * 100.0)
                    .roundToInt()
                    .coerceIn(0, 100)
            },
            maxHipShiftRatio = hipCentering,
            hipCenteringPercent = hipCentering?.let {
                (100.0 - (it / 0.55) * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxWeightPathOffsetRatio = weightPath,
            weightPathControlPercent = weightPath?.let {
                (100.0 - (it / 0.35) * 100.0).roundToInt().coerceIn(0, 100)
            },
            maxFootPressureOffsetRatio = footPressure,
            footPressureControlPercent = footPressure?.let {
                (100.0 - (it / 0.20) * 100.0).roundToInt().coerceIn(0, 100)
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
                (100.0 - ((it - 0.90).coerceAtLeast(0.0) / 0.90) * 100.0)
                    .roundToInt()
                    .coerceIn(0, 100)
            },
            minimumReturnedHingeFlexionDegrees =
                minimumRomanianDeadliftReturnedHingeFlexion.takeIf { it.isFinite() },
            returnControlPercent = minimumRomanianDeadliftReturnedHingeFlexion
                .takeIf { it.isFinite() }?.let {
                    (100.0 - (it / 20.0) * 100.0).roundToInt().coerceIn(0, 100)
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

}
