/*
 * Scores how evenly the left and right sides move in one rep sample, per exercise, as a 0..100
 * percentage. Each exercise function scores several paired joint measurements with pairSymmetry,
 * optionally adds a score from a level-difference ratio, and returns the lowest score.
 * Measurements that are not finite are dropped rather than counted as zero. Each call reads only
 * its sample, with no shared state and no required call order.
 */
package com.torvalia.app.domain

import kotlin.math.abs
import kotlin.math.max

class RepQualityTracker {
    private companion object

    /**
     * Holds the per-exercise scoring functions in its companion object, so they are called on the
     * class with no Profile instance.
     */
    private class Profile {
        companion object {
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
}
