/*
 * Maps each exercise type to a Profile describing how a RepSample is judged: an expected range for
 * one primary measure, predicates that flag the bottom and top phases of a rep, and an optional
 * left/right symmetry score. forExercise picks per-exercise thresholds, and angleProfile fills in
 * primaryAngle as the primary measure for the many angle-based exercises. Between each bottom and
 * top threshold there is a band where neither predicate matches, so a sample there belongs to no
 * phase. Symmetry helpers merge several scores by keeping the lowest, so the worst component
 * decides. Hold exercises set isHold and never report a phase.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ExerciseType
import kotlin.math.max

/**
 * Profile and its factory are private nested types, so the per-exercise thresholds can only be
 * reached from inside RepQualityTracker.
 */
class RepQualityTracker {
    private companion object

    // Per-exercise expected range, rep-phase detectors and optional left/right symmetry score.
    private data class Profile(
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
                    bottom = { it.primaryAngle <= 65.0 },
                    top = { it.primaryAngle >= 150.0 },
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
                    bottom = { maxOf(it.leftWristLiftRatio, it.rightWristLiftRatio) <= 0.12 },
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
                    bottom = { it.primaryAngle <= 115.0 },
                    top = { it.primaryAngle >= 150.0 },
                    symmetry = ::barbellBenchPressSymmetry,
                )
                // Bottom is looser than the bench press, at 120 instead of 115.
                ExerciseType.INCLINE_DUMBBELL_PRESS -> angleProfile(
                    expectedLow = 105.0,
                    expectedHigh = 160.0,
                    bottom = { it.primaryAngle <= 120.0 },
                    top = { it.primaryAngle >= 150.0 },
                    symmetry = ::inclineDumbbellPressSymmetry,
                )
                // Angle alone does not decide the phase here. Bottom also needs a reachRatio of at
                // least 1.12, and top needs at most 0.95, so an angle of 140 with a reach of 1.0
                // matches neither.
                ExerciseType.DUMBBELL_FLY -> angleProfile(
                    expectedLow = 110.0,
                    expectedHigh = 170.0,
                    bottom = { it.reachRatio >= 1.12 && it.primaryAngle >= 110.0 },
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
                    bottom = { it.primaryAngle <= 95.0 },
                    top = { it.primaryAngle >= 150.0 },
                    symmetry = ::armSymmetry,
                )
                // Shares these thresholds with the face pull.
                ExerciseType.PULL_UP -> angleProfile(
                    expectedLow = 80.0,
                    expectedHigh = 165.0,
                    bottom = { it.primaryAngle <= 105.0 },
                    top = { it.primaryAngle >= 145.0 },
                    symmetry = ::armSymmetry,
                )
                // Top starts at 0.18, which equals expectedHigh, so a sample only reaches top when
                // its primary value is at the upper edge of the range.
                ExerciseType.CALF_RAISE -> Profile(
                    expectedLow = 0.0,
                    expectedHigh = 0.18,
                    primary = { it.heelToeHeightRatio },
                    bottom = { it.heelToeHeightRatio <= 0.08 },
                    top = { it.heelToeHeightRatio >= 0.18 },
                    symmetry = { null },
                )
                // The bent-over row has a lower expected floor, 75, than the dumbbell row, 80, but
                // the same phase thresholds.
                ExerciseType.BENT_OVER_ROW -> angleProfile(
                    expectedLow = 75.0,
                    expectedHigh = 165.0,
                    bottom = { it.primaryAngle <= 95.0 },
                    top = { it.primaryAngle >= 145.0 },
                    symmetry = ::armSymmetry,
                )
                // Same phase thresholds as the bent-over row.
                ExerciseType.DUMBBELL_ROW -> angleProfile(
                    expectedLow = 80.0,
                    expectedHigh = 165.0,
                    bottom = { it.primaryAngle <= 95.0 },
                    top = { it.primaryAngle >= 145.0 },
                    symmetry = ::armSymmetry,
                )
                // Matches the pull-up thresholds.
                ExerciseType.FACE_PULL -> angleProfile(
                    expectedLow = 80.0,
                    expectedHigh = 165.0,
                    bottom = { it.primaryAngle <= 105.0 },
                    top = { it.primaryAngle >= 145.0 },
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
                    top = { it.primaryAngle <= 100.0 },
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
                    bottom = { it.primaryAngle <= 110.0 },
                    top = { it.primaryAngle >= 155.0 },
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
            private fun armSymmetry(sample: RepSample) = pairSymmetry(sample.leftArmLiftRatio, sample.rightArmLiftRatio)

            /**
             * Compares elevation angles rather than lift ratios; the lateral raise uses it.
             */
            private fun armElevationSymmetry(sample: RepSample) =
                pairSymmetry(sample.leftArmElevationAngle, sample.rightArmElevationAngle)

            // Non-finite level differences are ignored rather than scored.
            private fun squatSymmetry(sample: RepSample) = listOfNotNull(
                pairSymmetry(sample.leftKneeAngle, sample.rightKneeAngle),
                sample.hipLevelDifferenceRatio.takeIf { it.isFinite() }?.let { (100.0 - it * 400.0).coerceIn(0.0, 100.0) },
            ).minOrNull()

            /**
             * listOfNotNull drops any null component, and minOrNull returns null only when both
             * components are dropped.
             */
            private fun shoulderPressSymmetry(sample: RepSample) = listOfNotNull(
                pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle),
                pairSymmetry(sample.leftWristLiftRatio, sample.rightWristLiftRatio),
            ).minOrNull()

            /**
             * A wrist difference of 0.09 scores 100 - 0.09 / 0.18 * 100 = 50, and 0.18 or more
             * clamps to 0. A non-finite difference is skipped, leaving only the elbow score.
             */
            private fun barbellBenchPressSymmetry(sample: RepSample) = listOfNotNull(
                pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle),
                sample.wristLevelDifferenceRatio.takeIf { it.isFinite() }?.let {
                    (100.0 - it / 0.18 * 100.0).coerceIn(0.0, 100.0)
                },
            ).minOrNull()

            /**
             * Uses the same elbow pair score and the same 0.18 wrist-level scaling as
             * barbellBenchPressSymmetry.
             */
            private fun inclineDumbbellPressSymmetry(sample: RepSample) = listOfNotNull(
                pairSymmetry(sample.leftElbowAngle, sample.rightElbowAngle),
                sample.wristLevelDifferenceRatio.takeIf { it.isFinite() }?.let {
                    (100.0 - it / 0.18 * 100.0).coerceIn(0.0, 100.0)
                },
            ).minOrNull()
        }
    }
}
