/*
 * Accumulates per-rep form statistics for push-ups, incline push-ups, shoulder presses, bicep
 * curls and hammer curls, then turns them into quality metric objects. Record methods fold each
 * RepSample into running minimums, maximums, sums and counts held in the class fields, skipping
 * any non-finite reading. Builder methods later read that shared state, convert worst-case
 * deviations into 0 to 100 control percentages and return null when the exercise check fails or
 * nothing usable was captured. Samples for a rep must therefore be recorded before its builder
 * runs, and press and curl builders take their arm symmetry from the caller.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.BicepCurlQualityMetrics
import com.torvalia.app.model.InclinePushUpQualityMetrics
import com.torvalia.app.model.PushUpQualityMetrics
import com.torvalia.app.model.ShoulderPressQualityMetrics
import kotlin.collections.listOfNotNull
import kotlin.collections.minOrNull
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

class RepQualityTracker {
    /**
     * Working sides stay null until assigned, and a null side on its own does not stop a builder
     * from returning metrics when other fields hold finite values.
     */
    private var pushUpWorkingSide: String? = null
    private var inclinePushUpWorkingSide: String? = null
    private var minPushUpElbowAngle = 0.0
    private var maxPushUpElbowExtension = 0.0
    private var maxPushUpBodyLineDeviation = 0.0
    private var maxPushUpTorsoLean = 0.0
    private var maxPushUpWristLateralOffset = 0.0
    private var minInclineSupportHeight = 0.0
    private var maxInclineSupportHeight = 0.0
    private var inclineSupportHeightSum = 0.0
    private var inclineSupportHeightCount = 0
    private var shoulderPressWorkingSide: String? = null
    private var maxShoulderPressWristLift = 0.0
    private var maxShoulderPressElbowExtension = 0.0
    private var maxShoulderPressTorsoLean = 0.0
    private var maxShoulderPressWristLateralOffset = 0.0
    private var bicepCurlWorkingSide: String? = null
    private var minBicepCurlElbowAngle = 0.0
    private var maxBicepCurlElbowAngle = 0.0
    private var maxBicepCurlElbowDrift = 0.0
    private var maxBicepCurlTorsoLean = 0.0
    /**
     * Set by recordHammerCurlMetrics once a finite elbow angle of 65 degrees or less is seen, and
     * never cleared there.
     */
    private var hammerCurlPeakSeen = false
    private var minHammerCurlElbowAngle = 0.0
    private var maxHammerCurlElbowAngle = 0.0
    private var maxHammerCurlElbowDrift = 0.0
    private var maxHammerCurlTorsoLean = 0.0
    private var maxHammerCurlWristLateralOffset = 0.0
    private var minHammerCurlGripProxy = 0.0
    private var maxHammerCurlMovementSpeed = 0.0
    /**
     * The sum and count together give the mean of per-sample hammer curl symmetry, and only
     * samples whose symmetry value is non-null add to them.
     */
    private var hammerCurlSymmetrySum = 0.0
    private var hammerCurlSymmetryCount = 0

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
            if (sample.primaryAngle <= 65.0) hammerCurlPeakSeen = true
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

}
