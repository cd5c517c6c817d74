/*
 * Turns one pose sample for a chosen exercise into form alerts. The caller passes the sample, the
 * current rep phase and a few ratios it measured across reps. For each exercise, a branch tests
 * thresholds on the sample's angles and ratios. Each passing test adds an alert for its rule,
 * unless that rule is left out of the enabled set. The evaluator keeps no state between calls, so
 * the same inputs always give the same list.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.ExerciseType

/**
 * Stateless singleton, so evaluateAll can be called from any thread without setup or shared
 * fields.
 */
object FormRuleEvaluator {

    /**
     * Only the branch for the given exercise runs, and within it each rule is added at most once,
     * so the result has no duplicates and follows the order of the add calls. enabledRules
     * defaults to the catalog's rules for the exercise. The four trailing ratios default to NaN,
     * and every rule that reads them checks isFinite, so those rules stay silent unless the caller
     * passes a real value. Exercise types with no branch fall through to the empty list.
     */
    fun evaluateAll(
        exercise: ExerciseType,
        sample: RepSample,
        phase: RepPhase,
        squatHipDrop: Double,
        enabledRules: Set<FormRule> = FormRuleCatalog.rulesFor(exercise).toSet(),
        squatDepthVariationRatio: Double = Double.NaN,
        squatHeelRiseRatio: Double = Double.NaN,
        goodMorningRangeVariationRatio: Double = Double.NaN,
        crunchHipTravelRatio: Double = Double.NaN
    ): List<FormAlert> {
        // Fresh list per call; nothing from earlier samples carries over, so any smoothing across
        // frames must happen in the caller.
        val alerts = mutableListOf<FormAlert>()

        // The condition is evaluated before add is entered, so a disabled rule still pays for its
        // computation; only the alert is suppressed. A rule fires only when it is in enabledRules
        // and its condition is true.
        fun add(rule: FormRule, condition: Boolean) {
            if (rule in enabledRules && condition) {
                alerts += FormAlert(rule)
            }
        }

        // Comparisons with NaN are always false in Kotlin, so a missing measurement quietly fails
        // a > or < test. A !in range test on NaN is true, which is why range-based rules below
        // pair !in with an isFinite guard.
        when (exercise) {
            // Squat and sumo squat share one rule set; isSumo changes only the stance window and
            // adds the foot-angle check.
            ExerciseType.SQUAT, ExerciseType.SUMO_SQUAT -> {
                val isSumo = exercise == ExerciseType.SUMO_SQUAT
                // Leaning is only judged once the knee has bent below 155; a tall standing frame
                // with a tilted torso is not flagged.
                add(FormRule.SQUAT_TORSO_LEAN, sample.primaryAngle < 155 && sample.torsoAngle > 45)
                // Needs phase READY and at least 0.12 of hip drop. A secondaryAngle above 150 at
                // that depth means the hips have not folded back.
                add(FormRule.SQUAT_HIPS_BACK, phase == RepPhase.READY && squatHipDrop >= 0.12 && sample.secondaryAngle > 150)
                // Uses a larger hip-drop gate (0.18) than the hips-back rule, so it only judges
                // depth on deeper descents. It fires while primaryAngle is still above 115.
                add(FormRule.SQUAT_SHALLOW_DEPTH, phase == RepPhase.READY && squatHipDrop >= 0.18 && sample.primaryAngle > 115)
                // Largest finite left/right offset. If both sides are missing, the 0.0 fallback
                // never exceeds a threshold, so the rule stays quiet.
                val maxKneeAnkleOffset = listOf(sample.leftKneeToAnkleOffsetRatio, sample.rightKneeToAnkleOffsetRatio)
                    .filter { it.isFinite() }
                    .maxOrNull() ?: 0.0
                val maxKneeToeOffset = listOf(sample.leftKneeToToeOffsetRatio, sample.rightKneeToToeOffsetRatio)
                    .filter { it.isFinite() }
                    .maxOrNull() ?: 0.0
                // The absolute value is taken, so heel lift and toe lift in either direction count
                // the same.
                val maxHeelToeLift = listOf(sample.leftHeelToeHeightRatio, sample.rightHeelToeHeightRatio)
                    .filter { it.isFinite() }
                    .map { kotlin.math.abs(it) }
                    .maxOrNull() ?: 0.0
                // Needs both sides finite; with one foot missing, the asymmetry is 0.0 instead of
                // a difference against NaN.
                val heelToeLiftAsymmetry = if (sample.leftHeelToeHeightRatio.isFinite() && sample.rightHeelToeHeightRatio.isFinite()) {
                    kotlin.math.abs(sample.leftHeelToeHeightRatio - sample.rightHeelToeHeightRatio)
                } else 0.0
                val footAngleAsymmetry = if (sample.leftFootAngle.isFinite() && sample.rightFootAngle.isFinite()) {
                    kotlin.math.abs(sample.leftFootAngle - sample.rightFootAngle)
                } else 0.0
                // NaN when either foot angle is missing, which makes sumoFootAngleTooNarrow false
                // below.
                val sumoFootAngle = if (sample.leftFootAngle.isFinite() && sample.rightFootAngle.isFinite()) {
                    (sample.leftFootAngle + sample.rightFootAngle) / 2.0
                } else Double.NaN
                // Finite medial offsets only. Both derived values below are null when this list
                // has nothing suitable, which triggers the Elvis fallbacks in the valgus and
                // tracking rules.
                val kneeMedialOffsets = listOf(sample.leftKneeMedialOffsetRatio, sample.rightKneeMedialOffsetRatio)
                    .filter { it.isFinite() }
                // Only inward (positive) offsets count for valgus; null when no side is positive.
                val maxPositiveKneeMedialOffset = kneeMedialOffsets
                    .filter { it > 0 }
                    .maxOrNull()
                val maxAbsKneeMedialOffset = kneeMedialOffsets
                    .map { kotlin.math.abs(it) }
                    .maxOrNull()
                // Sumo uses a wider window than a regular squat. For example, a stance ratio of
                // 1.0 passes 0.6..2.2 for a squat but fails 1.2..3.2 for a sumo squat. A NaN
                // stance is never in range, so the next line adds the isFinite guard.
                val optimalStance = if (isSumo) sample.stanceWidthRatio in 1.2..3.2 else sample.stanceWidthRatio in 0.6..2.2
                val stanceIsOutsideOptimalRange = sample.stanceWidthRatio.isFinite() && !optimalStance
                // Null when the caller did not supply a finite heel-rise ratio. The foot-contact
                // rule then falls back to this frame's own heel-to-toe lift.
                val heelRiseRatio = squatHeelRiseRatio.takeIf { it.isFinite() }
                // The mean of the two foot angles must reach 10.0 in a sumo squat. For example,
                // angles 6 and 12 average 9 and trip the check.
                val sumoFootAngleTooNarrow = isSumo && sumoFootAngle.isFinite() && sumoFootAngle < 10.0
                // Prefers the medial offsets. If no side is positive, for example left −0.05 and
                // right −0.20, it falls back to the larger knee-to-ankle offset. With left 0.20,
                // the alert fires since 0.20 > 0.16.
                add(FormRule.SQUAT_KNEE_VALGUS, phase != RepPhase.SEEKING_START && (maxPositiveKneeMedialOffset ?: maxKneeAnkleOffset) > 0.16)
                // Takes the largest absolute medial offset, so drift in either direction counts.
                // For example, −0.20 gives 0.20 > 0.18 and fires. With no finite medial offsets,
                // the knee-to-toe offset is used instead.
                add(FormRule.SQUAT_KNEE_TRACKING, phase != RepPhase.SEEKING_START && (maxAbsKneeMedialOffset ?: maxKneeToeOffset) > 0.18)
                // A finite caller ratio always wins over the per-frame value, even when the
                // per-frame value is larger.
                add(FormRule.SQUAT_FOOT_CONTACT, phase != RepPhase.SEEKING_START && (heelRiseRatio ?: maxHeelToeLift) > 0.12)
                // Any one of three problems fires it: a finite stance outside the window, feet
                // turned more than 25 apart, or sumo feet turned in too far.
                add(FormRule.SQUAT_STANCE, phase != RepPhase.SEEKING_START && (stanceIsOutsideOptimalRange || footAngleAsymmetry > 25.0 || sumoFootAngleTooNarrow))
                // && binds tighter than ||, so these are three separate tests ORed together, all
                // inside the phase check. For example, knees at 100 and 120 differ by 20 > 16 and
                // fire, even when the hips are level.
                add(FormRule.SQUAT_ASYMMETRY, phase != RepPhase.SEEKING_START && (sample.leftKneeAngle.isFinite() && sample.rightKneeAngle.isFinite() && kotlin.math.abs(sample.leftKneeAngle - sample.rightKneeAngle) > 16 || sample.hipLevelDifferenceRatio.isFinite() && sample.hipLevelDifferenceRatio > 0.12 || heelToeLiftAsymmetry > 0.14))
                // Uses the same READY hip-drop gate style as the hips-back rule, but at 0.15. Here
                // a small secondaryAngle (below 75) is what fires.
                add(FormRule.SQUAT_PELVIC_TUCK, phase == RepPhase.READY && squatHipDrop >= 0.15 && sample.secondaryAngle < 75)
                add(FormRule.SQUAT_TEMPO_CONTROL, phase != RepPhase.SEEKING_START && sample.movementSpeedRatio.isFinite() && sample.movementSpeedRatio > 1.35)
                // Judged only at ENDPOINT and only from the caller's across-rep ratio. For
                // example, 0.30 fires and 0.20 does not.
                add(FormRule.SQUAT_DEPTH_CONSISTENCY, phase == RepPhase.ENDPOINT && squatDepthVariationRatio.isFinite() && squatDepthVariationRatio > 0.25)
            }
            ExerciseType.HIP_HINGE -> {
                // Knee bend is only checked at READY, when both the primary angle is below 150 and
                // the secondary angle is below 135.
                add(FormRule.HIP_HINGE_KNEE_BEND, phase == RepPhase.READY && sample.primaryAngle < 150 && sample.secondaryAngle < 135)
                // At ENDPOINT, a primary angle still below 155 means the lift did not finish tall.
                add(FormRule.HIP_HINGE_FINISH_TALL, phase == RepPhase.ENDPOINT && sample.primaryAngle < 155)
                // A back-rounding angle below 145 flags rounding. The isFinite guard keeps a
                // missing value from firing.
                add(FormRule.HIP_HINGE_BACK_ROUNDING, phase != RepPhase.SEEKING_START && sample.backRoundingAngle.isFinite() && sample.backRoundingAngle < 145)
                add(FormRule.HIP_HINGE_NECK_POSITION, phase != RepPhase.SEEKING_START && sample.neckForwardRatio.isFinite() && sample.neckForwardRatio > 0.35)
                add(FormRule.HIP_HINGE_HIP_SHIFT, phase != RepPhase.SEEKING_START && sample.hipCenterShiftRatio.isFinite() && sample.hipCenterShiftRatio > 0.55)
                // Same largest-finite-side pattern as the squat branch, with 0.0 when both sides
                // are missing.
                val maxKneeToeOffset = listOf(sample.leftKneeToToeOffsetRatio, sample.rightKneeToToeOffsetRatio)
                    .filter { it.isFinite() }
                    .maxOrNull() ?: 0.0
                add(FormRule.HIP_HINGE_KNEE_TRACKING, phase != RepPhase.SEEKING_START && maxKneeToeOffset > 0.18)
                add(FormRule.HIP_HINGE_WEIGHT_PATH, phase != RepPhase.SEEKING_START && sample.weightPathOffsetRatio.isFinite() && sample.weightPathOffsetRatio > 0.35)
                // Three ORed tests: knee angles more than 16 apart, hip angles more than 16 apart,
                // or a hip level difference above 0.12. Each pair test needs both sides finite.
                add(FormRule.HIP_HINGE_BALANCE, phase != RepPhase.SEEKING_START && (sample.leftKneeAngle.isFinite() && sample.rightKneeAngle.isFinite() && kotlin.math.abs(sample.leftKneeAngle - sample.rightKneeAngle) > 16 || sample.leftHipAngle.isFinite() && sample.rightHipAngle.isFinite() && kotlin.math.abs(sample.leftHipAngle - sample.rightHipAngle) > 16 || sample.hipLevelDifferenceRatio.isFinite() && sample.hipLevelDifferenceRatio > 0.12))
                add(FormRule.HIP_HINGE_TEMPO, phase != RepPhase.SEEKING_START && sample.movementSpeedRatio.isFinite() && sample.movementSpeedRatio > 1.35)
            }
            // Reuses the hip-hinge knee-bend and finish rule IDs with identical thresholds, so
            // enabling those IDs affects good mornings too.
            ExerciseType.GOOD_MORNING -> {
                add(FormRule.HIP_HINGE_KNEE_BEND, phase == RepPhase.READY && sample.primaryAngle < 150 && sample.secondaryAngle < 135)
                add(FormRule.HIP_HINGE_FINISH_TALL, phase == RepPhase.ENDPOINT && sample.primaryAngle < 155)
                add(FormRule.GOOD_MORNING_SPINE_NEUTRALITY, phase != RepPhase.SEEKING_START && sample.backRoundingAngle.isFinite() && sample.backRoundingAngle < 145)
                // Lumbar extension above 18 is only judged at ENDPOINT, where the lifter stands
                // back up.
                add(FormRule.GOOD_MORNING_LUMBAR_EXTENSION, phase == RepPhase.ENDPOINT && sample.lumbarExtensionAngle.isFinite() && sample.lumbarExtensionAngle > 18)
                // A knee-to-hip movement ratio above 0.85 fires here; the Romanian deadlift uses a
                // tighter 0.75.
                add(FormRule.GOOD_MORNING_HIP_KNEE_MOVEMENT, phase != RepPhase.SEEKING_START && sample.kneeToHipMovementRatio.isFinite() && sample.kneeToHipMovementRatio > 0.85)
                val maxKneeToeOffset = listOf(sample.leftKneeToToeOffsetRatio, sample.rightKneeToToeOffsetRatio)
                    .filter { it.isFinite() }
                    .maxOrNull() ?: 0.0
                add(FormRule.GOOD_MORNING_KNEE_ALIGNMENT, phase != RepPhase.SEEKING_START && maxKneeToeOffset > 0.18)
                add(FormRule.GOOD_MORNING_NECK_POSITION, phase != RepPhase.SEEKING_START && sample.neckForwardRatio.isFinite() && sample.neckForwardRatio > 0.35)
                add(FormRule.GOOD_MORNING_SYMMETRY, phase != RepPhase.SEEKING_START && (sample.leftKneeAngle.isFinite() && sample.rightKneeAngle.isFinite() && kotlin.math.abs(sample.leftKneeAngle - sample.rightKneeAngle) > 16 || sample.leftHipAngle.isFinite() && sample.rightHipAngle.isFinite() && kotlin.math.abs(sample.leftHipAngle - sample.rightHipAngle) > 16 || sample.hipLevelDifferenceRatio.isFinite() && sample.hipLevelDifferenceRatio > 0.12))
                // Precedence splits this into two cases. A primaryAngle above 135 fires in any
                // phase except SEEKING_START. The range-variation ratio fires only at ENDPOINT and
                // only when it is finite and above 0.25.
                add(FormRule.GOOD_MORNING_RANGE_CONTROL, phase != RepPhase.SEEKING_START && (sample.primaryAngle > 135 || phase == RepPhase.ENDPOINT && goodMorningRangeVariationRatio.isFinite() && goodMorningRangeVariationRatio > 0.25))
            }
            // Shares the hip-hinge knee-bend and finish rules with the hip hinge and the good
            // morning, and adds its own rule IDs for the rest.
            ExerciseType.ROMANIAN_DEADLIFT -> {
                add(FormRule.HIP_HINGE_KNEE_BEND, phase == RepPhase.READY && sample.primaryAngle < 150 && sample.secondaryAngle < 135)
                add(FormRule.HIP_HINGE_FINISH_TALL, phase == RepPhase.ENDPOINT && sample.primaryAngle < 155)
                add(FormRule.ROMANIAN_DEADLIFT_BACK_ROUNDING, phase != RepPhase.SEEKING_START && sample.backRoundingAngle.isFinite() && sample.backRoundingAngle < 145)
                add(FormRule.ROMANIAN_DEADLIFT_BAR_PATH, phase != RepPhase.SEEKING_START && sample.weightPathOffsetRatio.isFinite() && sample.weightPathOffsetRatio > 0.35)
                add(FormRule.ROMANIAN_DEADLIFT_KNEE_MOVEMENT, phase != RepPhase.SEEKING_START && sample.kneeToHipMovementRatio.isFinite() && sample.kneeToHipMovementRatio > 0.75)
                add(FormRule.ROMANIAN_DEADLIFT_HIP_SHIFT, phase != RepPhase.SEEKING_START && sample.hipCenterShiftRatio.isFinite() && sample.hipCenterShiftRatio > 0.55)
                // Needs the torso tilted past 25 and a finite primary angle outside 75..135. For
                // example, torso 30 with primary 140 fires, while torso 20 never fires.
                add(FormRule.ROMANIAN_DEADLIFT_HAMSTRING_RANGE, phase != RepPhase.SEEKING_START && sample.torsoAngle > 25 && (sample.primaryAngle.isFinite() && sample.primaryAngle !in 75.0..135.0))
                add(FormRule.ROMANIAN_DEADLIFT_NECK_POSITION, phase != RepPhase.SEEKING_START && sample.neckForwardRatio.isFinite() && sample.neckForwardRatio > 0.35)
                add(FormRule.ROMANIAN_DEADLIFT_SYMMETRY, phase != RepPhase.SEEKING_START && (sample.leftKneeAngle.isFinite() && sample.rightKneeAngle.isFinite() && kotlin.math.abs(sample.leftKneeAngle - sample.rightKneeAngle) > 16 || sample.leftHipAngle.isFinite() && sample.rightHipAngle.isFinite() && kotlin.math.abs(sample.leftHipAngle - sample.rightHipAngle) > 16 || sample.hipLevelDifferenceRatio.isFinite() && sample.hipLevelDifferenceRatio > 0.12))
                add(FormRule.ROMANIAN_DEADLIFT_TEMPO, phase != RepPhase.SEEKING_START && sample.movementSpeedRatio.isFinite() && sample.movementSpeedRatio > 1.35)
            }
            // Deadlift rules use their own IDs, so they can be enabled apart from the hinge
            // family.
            ExerciseType.DEADLIFT -> {
                add(FormRule.DEADLIFT_BACK_POSITION, phase != RepPhase.SEEKING_START && sample.backRoundingAngle.isFinite() && sample.backRoundingAngle < 145)
                val maxKneeToeOffset = listOf(sample.leftKneeToToeOffsetRatio, sample.rightKneeToToeOffsetRatio)
                    .filter { it.isFinite() }
                    .maxOrNull() ?: 0.0
                add(FormRule.DEADLIFT_KNEE_PATH, phase != RepPhase.SEEKING_START && maxKneeToeOffset > 0.18)
                // Only judged on a standing lockout: the primary angle at least 155 at ENDPOINT,
                // then hyperextension above 18.
                add(FormRule.DEADLIFT_FINISH, phase == RepPhase.ENDPOINT && sample.primaryAngle >= 155 && sample.lockoutHyperextensionAngle.isFinite() && sample.lockoutHyperextensionAngle > 18)
                add(FormRule.DEADLIFT_BAR_PATH, phase != RepPhase.SEEKING_START && sample.weightPathOffsetRatio.isFinite() && sample.weightPathOffsetRatio > 0.35)
                // A hip-to-shoulder rise ratio above 1.35 flags the hips rising ahead of the
                // shoulders.
                add(FormRule.DEADLIFT_HIP_RISE, phase != RepPhase.SEEKING_START && sample.hipShoulderRiseRatio.isFinite() && sample.hipShoulderRiseRatio > 1.35)
                add(FormRule.DEADLIFT_SHOULDER_OVER_BAR, phase == RepPhase.ENDPOINT && sample.shoulderOverBarRatio.isFinite() && sample.shoulderOverBarRatio > 0.30)
                // Each range check is skipped when its ratio is missing, so a NaN grip width
                // cannot fire the combined rule alone.
                val gripOutOfRange = sample.gripWidthRatio.isFinite() && sample.gripWidthRatio !in 0.25..2.8
                val stanceOutOfRange = sample.stanceWidthRatio.isFinite() && sample.stanceWidthRatio !in 0.55..3.2
                add(FormRule.DEADLIFT_GRIP_STANCE, phase != RepPhase.SEEKING_START && (gripOutOfRange || stanceOutOfRange))
                // Absolute heel-to-toe height, largest finite side. The 0.20 threshold below is
                // looser than the squat's 0.12.
                val maxHeelToeOffset = listOf(sample.leftHeelToeHeightRatio, sample.rightHeelToeHeightRatio)
                    .filter { it.isFinite() }
                    .map { kotlin.math.abs(it) }
                    .maxOrNull() ?: 0.0
                add(FormRule.DEADLIFT_FOOT_PRESSURE, phase != RepPhase.SEEKING_START && maxHeelToeOffset > 0.20)
                add(FormRule.DEADLIFT_ASYMMETRY, phase != RepPhase.SEEKING_START && (sample.leftKneeAngle.isFinite() && sample.rightKneeAngle.isFinite() && kotlin.math.abs(sample.leftKneeAngle - sample.rightKneeAngle) > 16 || sample.leftHipAngle.isFinite() && sample.rightHipAngle.isFinite() && kotlin.math.abs(sample.leftHipAngle - sample.rightHipAngle) > 16 || sample.hipLevelDifferenceRatio.isFinite() && sample.hipLevelDifferenceRatio > 0.12))
                // At READY, a primary angle above 130 fires this rule.
                add(FormRule.DEADLIFT_RANGE, phase == RepPhase.READY && sample.primaryAngle > 130)
                add(FormRule.DEADLIFT_TEMPO, phase != RepPhase.SEEKING_START && sample.movementSpeedRatio.isFinite() && sample.movementSpeedRatio > 1.35)
            }
            ExerciseType.REVERSE_LUNGE -> {
                // Torso lean above 35 counts in any phase but SEEKING_START.
                add(FormRule.REVERSE_LUNGE_TORSO_LEAN, phase != RepPhase.SEEKING_START && sample.torsoAngle > 35)
                add(FormRule.REVERSE_LUNGE_HIPS_LEVEL, phase != RepPhase.SEEKING_START && sample.hipLevelDifferenceRatio.isFinite() && sample.hipLevelDifferenceRatio > 0.16)
                // minOf on doubles gives NaN if either knee angle is NaN, and the range test below
                // is then false.
                val minKneeAngle = minOf(sample.leftKneeAngle, sample.rightKneeAngle)
                // The range starts at 110.1, so 110.0 is outside it. The depth alert fires at
                // READY when the smaller knee angle lies within 110.1..145.0. For example, 120
                // fires and 100 does not.
                val kneeDepthOk = minKneeAngle in 110.1..145.0
                add(FormRule.REVERSE_LUNGE_DEPTH, phase == RepPhase.READY && kneeDepthOk)
                val maxKneeToeOffset = listOf(sample.leftKneeToToeOffsetRatio, sample.rightKneeToToeOffsetRatio)
                    .filter { it.isFinite() }
                    .maxOrNull() ?: 0.0
                add(FormRule.REVERSE_LUNGE_KNEE_TRACKING, phase != RepPhase.SEEKING_START && maxKneeToeOffset > 0.18)
            }
            ExerciseType.STEP_UP -> {
                add(FormRule.STEP_UP_TORSO_LEAN, phase != RepPhase.SEEKING_START && sample.torsoAngle > 35)
                // At READY, requires a knee lift of at least 0.10 before judging whether the
                // primary angle reached 145.
                add(FormRule.STEP_UP_FINISH_TALL, phase == RepPhase.READY && sample.kneeLiftRatio >= 0.10 && sample.primaryAngle < 145)
                val maxKneeToeOffset = listOf(sample.leftKneeToToeOffsetRatio, sample.rightKneeToToeOffsetRatio)
                    .filter { it.isFinite() }
                    .maxOrNull() ?: 0.0
                add(FormRule.STEP_UP_KNEE_TRACKING, phase != RepPhase.SEEKING_START && maxKneeToeOffset > 0.18)
            }
            ExerciseType.PUSH_UP -> {
                // Has no phase gate, so it can fire even while SEEKING_START. Either a sagging
                // secondary angle (below 145) or a torso tilt above 45 fires it.
                add(FormRule.PUSH_UP_BODY_LINE, sample.secondaryAngle < 145 || sample.torsoAngle > 45)
                add(FormRule.PUSH_UP_LOCKOUT, phase == RepPhase.ENDPOINT && sample.primaryAngle < 150)
                // A finite lateral wrist offset above 0.65 fires.
                add(FormRule.PUSH_UP_WRIST_STACK, phase != RepPhase.SEEKING_START && sample.wristLateralOffsetRatio.isFinite() && sample.wristLateralOffsetRatio > 0.65)
            }
            // Identical to the push-up checks, plus a support-height check. A finite support
            // height below 0.08 fires.
            ExerciseType.INCLINE_PUSH_UP -> {
                add(FormRule.PUSH_UP_BODY_LINE, sample.secondaryAngle < 145 || sample.torsoAngle > 45)
                add(FormRule.PUSH_UP_LOCKOUT, phase == RepPhase.ENDPOINT && sample.primaryAngle < 150)
                add(FormRule.PUSH_UP_WRIST_STACK, phase != RepPhase.SEEKING_START && sample.wristLateralOffsetRatio.isFinite() && sample.wristLateralOffsetRatio > 0.65)
                add(FormRule.INCLINE_PUSH_UP_SUPPORT_HEIGHT, phase != RepPhase.SEEKING_START && sample.inclineSupportHeightRatio.isFinite() && sample.inclineSupportHeightRatio < 0.08)
            }
            ExerciseType.CHEST_PRESS -> {
                // The first three chest-press rules ignore phase. A NaN torso angle or wrist
                // height compares false, so those rules stay silent.
                add(FormRule.CHEST_PRESS_TORSO_TILT, sample.torsoAngle > 30)
                add(FormRule.CHEST_PRESS_WRIST_HEIGHT, sample.wristHeightRatio > 0.65)
                // The elbow path is out of range when the secondary angle leaves 55..125. The
                // isFinite guard stops NaN from firing through !in.
                add(FormRule.CHEST_PRESS_ELBOW_PATH, sample.secondaryAngle.isFinite() && sample.secondaryAngle !in 55.0..125.0)
                // At READY, once the reach ratio reaches 0.95, a primary angle still below 150
                // means no lockout.
                add(FormRule.CHEST_PRESS_LOCKOUT, phase == RepPhase.READY && sample.reachRatio >= 0.95 && sample.primaryAngle < 150)
            }
            ExerciseType.BENCH_PRESS -> {
                add(FormRule.BENCH_PRESS_TORSO_STABLE, sample.torsoAngle > 35)
                // A finite wrist level difference above 0.22 counts as uneven wrists.
                val wristHeightAsymmetry = sample.wristLevelDifferenceRatio.isFinite() && sample.wristLevelDifferenceRatio > 0.22
                // A finite horizontal bar-path offset above 0.75 counts as drift.
                val barPathDrift = sample.barPathHorizontalOffsetRatio.isFinite() && sample.barPathHorizontalOffsetRatio > 0.75
                // Three ORed reasons share one rule: a finite elbow angle outside 45..135, uneven
                // wrists, or bar drift. All of them are inside the phase check.
                add(
                    FormRule.BENCH_PRESS_ELBOW_PATH,
                    phase != RepPhase.SEEKING_START && (sample.secondaryAngle.isFinite() && sample.secondaryAngle !in 45.0..135.0 || wristHeightAsymmetry || barPathDrift)
                )
                // Needs a reach of at least 1.02, stricter than the chest press's 0.95.
                add(FormRule.BENCH_PRESS_LOCKOUT, phase == RepPhase.READY && sample.reachRatio >= 1.02 && sample.primaryAngle < 150)
            }
            // Mirrors the bench press branch exactly, reusing its rule IDs and thresholds.
            ExerciseType.INCLINE_DUMBBELL_PRESS -> {
                add(FormRule.BENCH_PRESS_TORSO_STABLE, sample.torsoAngle > 35)
                val wristHeightAsymmetry = sample.wristLevelDifferenceRatio.isFinite() && sample.wristLevelDifferenceRatio > 0.22
                val barPathDrift = sample.barPathHorizontalOffsetRatio.isFinite() && sample.barPathHorizontalOffsetRatio > 0.75
                add(
                    FormRule.BENCH_PRESS_ELBOW_PATH,
                    phase != RepPhase.SEEKING_START && (sample.secondaryAngle.isFinite() && sample.secondaryAngle !in 45.0..135.0 || wristHeightAsymmetry || barPathDrift)
                )
                add(FormRule.BENCH_PRESS_LOCKOUT, phase == RepPhase.READY && sample.reachRatio >= 1.02 && sample.primaryAngle < 150)
            }
            ExerciseType.DUMBBELL_FLY -> {
                val wristHeightAsymmetry = sample.wristLevelDifferenceRatio.isFinite() && sample.wristLevelDifferenceRatio > 0.22
                // Drift tolerance is 0.85 here, looser than the 0.75 used for pressing.
                val barPathDrift = sample.barPathHorizontalOffsetRatio.isFinite() && sample.barPathHorizontalOffsetRatio > 0.85
                // An elbow angle below 125, uneven wrists or drift all fire the soft-elbow rule.
                add(FormRule.DUMBBELL_FLY_ELBOW_SOFT, phase != RepPhase.SEEKING_START && (sample.primaryAngle < 125 || wristHeightAsymmetry || barPathDrift))
                // At READY, the reach must fall within 1.12..1.85. A NaN reach fails both
                // comparisons and does not fire.
                add(FormRule.DUMBBELL_FLY_RANGE, phase == RepPhase.READY && (sample.reachRatio < 1.12 || sample.reachRatio > 1.85))
                add(FormRule.DUMBBELL_FLY_TORSO_STABLE, sample.torsoAngle > 35)
            }
            ExerciseType.BICEP_CURL -> {
                // Torso swing is only judged once the elbow has bent below 150; no phase gate
                // applies.
                add(FormRule.BICEP_CURL_TORSO_SWING, sample.primaryAngle < 150 && sample.torsoAngle > 30)
                add(FormRule.BICEP_CURL_ELBOW_DRIFT, sample.primaryAngle < 150 && sample.upperArmTorsoAngle > 40)
                // Needs both elbows finite, then a difference above 18.
                val elbowAngleAsymmetry = sample.leftElbowAngle.isFinite() && sample.rightElbowAngle.isFinite() &&
                    kotlin.math.abs(sample.leftElbowAngle - sample.rightElbowAngle) > 18
                // Same rule for the upper-arm-to-torso angles: both sides finite and more than 18
                // apart.
                val upperArmAsymmetry = sample.leftUpperArmTorsoAngle.isFinite() && sample.rightUpperArmTorsoAngle.isFinite() &&
                    kotlin.math.abs(sample.leftUpperArmTorsoAngle - sample.rightUpperArmTorsoAngle) > 18
                add(
                    FormRule.BICEP_CURL_ASYMMETRY,
                    phase != RepPhase.SEEKING_START && (elbowAngleAsymmetry || upperArmAsymmetry)
                )
            }
            // Hammer curls reuse all three bicep-curl rules, then add two wrist checks.
            ExerciseType.HAMMER_CURL -> {
                add(FormRule.BICEP_CURL_TORSO_SWING, sample.primaryAngle < 150 && sample.torsoAngle > 30)
                add(FormRule.BICEP_CURL_ELBOW_DRIFT, sample.primaryAngle < 150 && sample.upperArmTorsoAngle > 40)
                val elbowAngleAsymmetry = sample.leftElbowAngle.isFinite() && sample.rightElbowAngle.isFinite() &&
                    kotlin.math.abs(sample.leftElbowAngle - sample.rightElbowAngle) > 18
                val upperArmAsymmetry = sample.leftUpperArmTorsoAngle.isFinite() && sample.rightUpperArmTorsoAngle.isFinite() &&
                    kotlin.math.abs(sample.leftUpperArmTorsoAngle - sample.rightUpperArmTorsoAngle) > 18
                add(
                    FormRule.BICEP_CURL_ASYMMETRY,
                    phase != RepPhase.SEEKING_START && (elbowAngleAsymmetry || upperArmAsymmetry)
                )
                val wristPathDrift = sample.wristLateralOffsetRatio.isFinite() && sample.wristLateralOffsetRatio > 0.90
                // Proxy below 55 feeds the wrist-path rule. The neutral-path rule below uses the
                // stricter 45. For example, 50 fires only wrist path, and 40 fires both.
                val neutralProxyLow = sample.hammerGripProxyPercent.isFinite() && sample.hammerGripProxyPercent < 55.0
                add(FormRule.HAMMER_CURL_WRIST_PATH, phase != RepPhase.SEEKING_START && (wristPathDrift || neutralProxyLow))
                add(FormRule.HAMMER_CURL_NEUTRAL_PATH, phase != RepPhase.SEEKING_START && sample.hammerGripProxyPercent.isFinite() && sample.hammerGripProxyPercent < 45.0)
            }
            ExerciseType.TRICEP_PUSHDOWN -> {
                add(FormRule.TRICEP_PUSHDOWN_TORSO_SWING, phase != RepPhase.SEEKING_START && sample.torsoAngle > 30)
                // True when the wrist lift ratio is above −0.10. This makes the READY lockout
                // check fire even when the elbow angle falls outside its window.
                val wristLiftProxyLow = sample.wristLiftRatio.isFinite() && sample.wristLiftRatio > -0.10
                val wristPathDrift = sample.wristLateralOffsetRatio.isFinite() && sample.wristLateralOffsetRatio > 0.90
                // An upper-arm-to-torso angle above 45 or wrist drift above 0.90 fires elbow
                // drift. A NaN upper-arm angle compares false.
                add(FormRule.TRICEP_PUSHDOWN_ELBOW_DRIFT, phase != RepPhase.SEEKING_START && (sample.upperArmTorsoAngle > 45 || wristPathDrift))
                // The elbow window 135.0..154.9 excludes 155 and up. For example, 150 fires and
                // 156 does not, unless the wrist-lift proxy fires.
                add(FormRule.TRICEP_PUSHDOWN_LOCKOUT, phase == RepPhase.READY && (sample.primaryAngle in 135.0..154.9 || wristLiftProxyLow))
            }
            ExerciseType.DIPS -> {
                // A finite secondary angle above 115 also counts toward torso control.
                val elbowDepthDeep = sample.secondaryAngle.isFinite() && sample.secondaryAngle > 115
                val wristPathDrift = sample.wristLateralOffsetRatio.isFinite() && sample.wristLateralOffsetRatio > 0.90
                add(FormRule.DIPS_TORSO_CONTROL, phase != RepPhase.SEEKING_START && (sample.torsoAngle > 35 || elbowDepthDeep))
                // At READY, a primary angle below 65 fires the depth rule.
                add(FormRule.DIPS_DEPTH, phase == RepPhase.READY && sample.primaryAngle < 65)
                // At ENDPOINT, a primary angle below 145 or wrist drift fires lockout.
                add(FormRule.DIPS_LOCKOUT, phase == RepPhase.ENDPOINT && (sample.primaryAngle < 145 || wristPathDrift))
            }
            ExerciseType.SHOULDER_PRESS -> {
                // The first two shoulder-press rules are gated on a wrist lift above 0.25 instead
                // of phase, so they only judge frames where the weight is raised.
                add(FormRule.SHOULDER_PRESS_TORSO_LEAN, sample.wristLiftRatio > 0.25 && sample.torsoAngle > 30)
                add(FormRule.SHOULDER_PRESS_WRIST_STACK, sample.wristLiftRatio > 0.25 && sample.wristLateralOffsetRatio > 0.90)
                // At READY, once the wrist lift is at least 0.35, a primary angle below 150 means
                // the arms are not locked out.
                add(FormRule.SHOULDER_PRESS_LOCKOUT, phase == RepPhase.READY && sample.wristLiftRatio >= 0.35 && sample.primaryAngle < 150)
                // Elbow angle asymmetry
                val elbowAsymmetry = sample.leftElbowAngle.isFinite() && sample.rightElbowAngle.isFinite() &&
                    kotlin.math.abs(sample.leftElbowAngle - sample.rightElbowAngle) > 18
                // Wrist lift asymmetry
                val wristLiftAsymmetry = sample.leftWristLiftRatio.isFinite() && sample.rightWristLiftRatio.isFinite() &&
                    kotlin.math.abs(sample.leftWristLiftRatio - sample.rightWristLiftRatio) > 0.16
                // Either asymmetry fires the rule. Each one needs both sides finite.
                add(FormRule.SHOULDER_PRESS_ASYMMETRY, phase != RepPhase.SEEKING_START && (elbowAsymmetry || wristLiftAsymmetry))

            }
            ExerciseType.JUMPING_JACK -> {
                // The arms and feet rules have mirror-image conditions, so one frame can fire at
                // most one of them. The arms rule fires when the feet are spread (1.60) but the
                // arms lift less than 0.45.
                add(FormRule.JUMPING_JACK_ARMS, sample.ankleSpreadRatio >= 1.60 && sample.minimumArmLiftRatio < 0.45)
                add(FormRule.JUMPING_JACK_FEET, sample.minimumArmLiftRatio >= 0.45 && sample.ankleSpreadRatio < 1.60)
                // Scales both limbs to 0..1 for the timing check. For example, arm lift 0.55 gives
                // 1.0 and ankle spread 0.9 gives 0.5. Their gap of 0.5 is above 0.30 and fires
                // timing.
                val armExpansion = (sample.minimumArmLiftRatio / 0.55).coerceIn(0.0, 1.0)
                val legExpansion = (sample.ankleSpreadRatio / 1.80).coerceIn(0.0, 1.0)
                // Uses the raw arm lift but the ankle spread divided by 1.80. In the example,
                // max(0.55, 0.5) = 0.55 ≥ 0.25, so the movement counts as open.
                val movementOpen = maxOf(sample.minimumArmLiftRatio, sample.ankleSpreadRatio / 1.80) >= 0.25
                add(FormRule.JUMPING_JACK_TORSO_LEAN, movementOpen && sample.torsoAngle > 30)
                add(FormRule.JUMPING_JACK_TIMING, phase != RepPhase.SEEKING_START && movementOpen && kotlin.math.abs(armExpansion - legExpansion) > 0.30)
            }
            ExerciseType.MOUNTAIN_CLIMBER -> {
                // maxOf returns NaN if either drive ratio is NaN, which leaves every rule that
                // reads peakKneeDrive false.
                val peakKneeDrive = maxOf(sample.leftKneeDriveRatio, sample.rightKneeDriveRatio)
                val kneeDriveActive = peakKneeDrive >= 0.42
                add(FormRule.MOUNTAIN_CLIMBER_BODY_LINE, sample.secondaryAngle < 145 || sample.torsoAngle > 35)
                // Fires when both knees are driven to at least 0.42 in the same frame.
                add(FormRule.MOUNTAIN_CLIMBER_ONE_KNEE, sample.leftKneeDriveRatio >= 0.42 && sample.rightKneeDriveRatio >= 0.42)
                // Fires when the peak drive reaches 0.42 but stays below 0.54. For example, 0.48
                // fires and 0.60 does not.
                add(FormRule.MOUNTAIN_CLIMBER_KNEE_HEIGHT, kneeDriveActive && peakKneeDrive < 0.54)
            }
            ExerciseType.HIGH_KNEES -> {
                val peakKneeDrive = maxOf(sample.leftKneeDriveRatio, sample.rightKneeDriveRatio)
                val kneeDriveActive = peakKneeDrive >= 0.42
                add(FormRule.HIGH_KNEES_TORSO, kneeDriveActive && sample.torsoAngle > 25)
                // Both knees at 0.42 or more in one frame breaks alternation, the same test as the
                // mountain climber's one-knee rule.
                add(FormRule.HIGH_KNEES_ALTERNATION, sample.leftKneeDriveRatio >= 0.42 && sample.rightKneeDriveRatio >= 0.42)
                add(FormRule.HIGH_KNEES_KNEE_HEIGHT, kneeDriveActive && peakKneeDrive < 0.54)
            }
            ExerciseType.LATERAL_RAISE -> {
                // Wrist height asymmetry
                val wristHeightAsymmetry = sample.leftWristLiftRatio.isFinite() && sample.rightWristLiftRatio.isFinite() &&
                    kotlin.math.abs(sample.leftWristLiftRatio - sample.rightWristLiftRatio) > 0.18
                // Lateral-raise rules are gated by the maximum arm elevation rather than by phase.
                add(FormRule.LATERAL_RAISE_TORSO_SWING, sample.maximumArmElevationAngle >= 35 && sample.torsoAngle > 30)
                add(FormRule.LATERAL_RAISE_ELBOW_BEND, sample.maximumArmElevationAngle >= 35 && sample.minimumElbowAngle < 125)
                // Uses a higher gate (40) than the swing and elbow checks. Then either an arm
                // elevation difference above 25 or the wrist asymmetry fires.
                add(FormRule.LATERAL_RAISE_UNEVEN_ARMS, sample.maximumArmElevationAngle >= 40 && (sample.armElevationDifference > 25 || wristHeightAsymmetry))
                // Arms raised too high
                add(FormRule.LATERAL_RAISE_TOO_HIGH, sample.maximumArmElevationAngle > 125)
            }
            ExerciseType.FRONT_RAISE -> {
                // Front raise: wrists straight in front, arms should not rotate outward
                add(FormRule.FRONT_RAISE_TORSO_SWING, maxOf(sample.leftWristLiftRatio, sample.rightWristLiftRatio) >= 0.20 && sample.torsoAngle > 30)
                add(FormRule.FRONT_RAISE_ELBOW_BEND, maxOf(sample.leftWristLiftRatio, sample.rightWristLiftRatio) >= 0.20 && minOf(sample.leftElbowAngle, sample.rightElbowAngle) < 125)
                // Has no isFinite guard. A NaN wrist lift makes the difference NaN, and the
                // comparison is then false.
                add(FormRule.FRONT_RAISE_UNEVEN_ARMS, maxOf(sample.leftWristLiftRatio, sample.rightWristLiftRatio) >= 0.30 && kotlin.math.abs(sample.leftWristLiftRatio - sample.rightWristLiftRatio) > 0.22)
                add(FormRule.FRONT_RAISE_TOO_HIGH, maxOf(sample.leftWristLiftRatio, sample.rightWristLiftRatio) > 0.90)
                // Wrist should stay in front, not rotate outward to the side
                add(FormRule.FRONT_RAISE_WRIST_PATH, maxOf(sample.leftWristLiftRatio, sample.rightWristLiftRatio) >= 0.25 && maxOf(sample.leftWristLateralOffsetRatio, sample.rightWristLateralOffsetRatio) > 0.35)
            }
            ExerciseType.BENT_OVER_ROW -> {
                // The torso must stay within 35..80. Dumbbell rows use a wider 30..82.
                add(FormRule.ROW_TORSO_POSITION, phase != RepPhase.SEEKING_START && sample.torsoAngle.isFinite() && sample.torsoAngle !in 35.0..80.0)
                val elbowPathAsymmetry = sample.secondaryAngle.isFinite() && sample.secondaryAngle !in 45.0..135.0
                val wristPathDrift = sample.wristLateralOffsetRatio.isFinite() && sample.wristLateralOffsetRatio > 0.90
                // Only judged when the primary angle is below 145. Then a secondary angle above
                // 60, a finite secondary angle outside 45..135, or wrist drift fires it.
                add(FormRule.ROW_ELBOW_PATH, phase != RepPhase.SEEKING_START && sample.primaryAngle < 145 && (sample.secondaryAngle > 60 || elbowPathAsymmetry || wristPathDrift))
                // At READY, a primary angle within 96..125 fires the pull-range rule.
                add(FormRule.ROW_PULL_RANGE, phase == RepPhase.READY && sample.primaryAngle in 96.0..125.0)
                add(FormRule.BENT_OVER_ROW_BACK_POSITION, phase != RepPhase.SEEKING_START && sample.backRoundingAngle.isFinite() && sample.backRoundingAngle < 145)
                // Row neck and hip checks use looser thresholds (0.65 and 0.85) than the hinge
                // family's 0.35 and 0.55.
                add(FormRule.BENT_OVER_ROW_NECK_POSITION, phase != RepPhase.SEEKING_START && sample.neckForwardRatio.isFinite() && sample.neckForwardRatio > 0.65)
                add(FormRule.BENT_OVER_ROW_HIP_STABILITY, phase != RepPhase.SEEKING_START && sample.hipCenterShiftRatio.isFinite() && sample.hipCenterShiftRatio > 0.85)
            }
            // Shares the row torso, elbow-path and pull-range rules with the bent-over row; only
            // the torso window differs.
            ExerciseType.DUMBBELL_ROW -> {
                add(FormRule.ROW_TORSO_POSITION, phase != RepPhase.SEEKING_START && sample.torsoAngle.isFinite() && sample.torsoAngle !in 30.0..82.0)
                val elbowPathAsymmetry = sample.secondaryAngle.isFinite() && sample.secondaryAngle !in 45.0..135.0
                val wristPathDrift = sample.wristLateralOffsetRatio.isFinite() && sample.wristLateralOffsetRatio > 0.90
                add(FormRule.ROW_ELBOW_PATH, phase != RepPhase.SEEKING_START && sample.primaryAngle < 145 && (sample.secondaryAngle > 60 || elbowPathAsymmetry || wristPathDrift))
                add(FormRule.ROW_PULL_RANGE, phase == RepPhase.READY && sample.primaryAngle in 96.0..125.0)
            }
            ExerciseType.PULL_UP -> {
                add(FormRule.PULL_UP_SWING, phase != RepPhase.SEEKING_START && sample.torsoAngle > 30)
                // True when the head-over-hands ratio is finite and below −0.10. It fires the
                // range rule alone, without the elbow-angle test.
                val headOverHandsProxyHigh = sample.headOverHandsRatio.isFinite() && sample.headOverHandsRatio < -0.10
                add(FormRule.PULL_UP_RANGE, phase == RepPhase.READY && (sample.primaryAngle in 105.0..125.0 || headOverHandsProxyHigh))
                val elbowPathOutOfRange = sample.secondaryAngle.isFinite() && sample.secondaryAngle !in 45.0..130.0
                // At READY, judged when the primary angle is below 135 and a finite secondary
                // angle falls outside 45..130.
                add(FormRule.PULL_UP_ELBOW_PATH, phase == RepPhase.READY && sample.primaryAngle < 135 && elbowPathOutOfRange)
            }
            ExerciseType.FACE_PULL -> {
                add(FormRule.FACE_PULL_TORSO_STABLE, phase != RepPhase.SEEKING_START && sample.torsoAngle > 30)
                // A finite upper-arm angle outside 55..130 counts as out of range.
                val upperArmPathOutOfRange = sample.upperArmTorsoAngle.isFinite() && sample.upperArmTorsoAngle !in 55.0..130.0
                val wristHeightDrift = sample.wristLevelDifferenceRatio.isFinite() && sample.wristLevelDifferenceRatio > 0.28
                // Only judged when the primary angle is below 130. Then either the upper-arm range
                // or a wrist level difference above 0.28 fires.
                add(FormRule.FACE_PULL_ELBOW_PATH, phase != RepPhase.SEEKING_START && sample.primaryAngle < 130 && (upperArmPathOutOfRange || wristHeightDrift))
                val faceDistanceFar = sample.faceToWristDistanceRatio.isFinite() && sample.faceToWristDistanceRatio > 0.38
                // At READY, a primary angle within 105..135 or a finite face-to-wrist distance
                // above 0.38 fires.
                add(FormRule.FACE_PULL_RANGE, phase == RepPhase.READY && (sample.primaryAngle in 105.0..135.0 || faceDistanceFar))
            }
            ExerciseType.CALF_RAISE -> {
                add(FormRule.CALF_RAISE_KNEE_BEND, phase != RepPhase.SEEKING_START && sample.primaryAngle < 150)
                // At READY, a heel-to-toe height below 0.18 means too little rise. At ENDPOINT
                // below, a height above 0.08 means the heels did not come back down.
                add(FormRule.CALF_RAISE_HEEL_RISE, phase == RepPhase.READY && sample.heelToeHeightRatio.isFinite() && sample.heelToeHeightRatio < 0.18)
                add(FormRule.CALF_RAISE_RETURN, phase == RepPhase.ENDPOINT && sample.heelToeHeightRatio.isFinite() && sample.heelToeHeightRatio > 0.08)
                add(FormRule.CALF_RAISE_TORSO, phase != RepPhase.SEEKING_START && sample.torsoAngle.isFinite() && sample.torsoAngle > 25)
            }
            // The hip thrust reuses every glute bridge rule ID and threshold.
            ExerciseType.GLUTE_BRIDGE, ExerciseType.HIP_THRUST -> {
                add(FormRule.GLUTE_BRIDGE_KNEE_POSITION, phase != RepPhase.SEEKING_START && sample.secondaryAngle.isFinite() && sample.secondaryAngle !in 70.0..155.0)
                // At READY, a primary angle within 135.0..154.9 fires the range rule.
                add(FormRule.GLUTE_BRIDGE_RANGE, phase == RepPhase.READY && sample.primaryAngle in 135.0..154.9)
                // A LEFT or RIGHT side reads only that leg. Any other side takes the larger finite
                // offset, or NaN when neither side is finite.
                val activeKneeAnkleOffset = when (sample.side) {
                    BodySide.LEFT -> sample.leftKneeToAnkleOffsetRatio
                    BodySide.RIGHT -> sample.rightKneeToAnkleOffsetRatio
                    else -> listOf(sample.leftKneeToAnkleOffsetRatio, sample.rightKneeToAnkleOffsetRatio)
                        .filter { it.isFinite() }
                        .maxOrNull() ?: Double.NaN
                }
                // Fires when the chosen offset is finite and above 0.28.
                add(FormRule.GLUTE_BRIDGE_KNEE_TRACKING, phase != RepPhase.SEEKING_START && activeKneeAnkleOffset.isFinite() && activeKneeAnkleOffset > 0.28)
                // At ENDPOINT, a primary angle above 135 fires the return rule.
                add(FormRule.GLUTE_BRIDGE_RETURN, phase == RepPhase.ENDPOINT && sample.primaryAngle > 135)
            }
            ExerciseType.SIT_UP -> {
                // Knee position and neck position have no phase gate, so they fire in any phase.
                // The knee rule fires when a finite secondary angle leaves 65..155.
                add(FormRule.SIT_UP_KNEE_POSITION, sample.secondaryAngle.isFinite() && sample.secondaryAngle !in 65.0..155.0)
                // The range starts at 100.1, so an angle of exactly 100 does not fire the READY
                // range rule.
                add(FormRule.SIT_UP_RANGE, phase == RepPhase.READY && sample.primaryAngle in 100.1..130.0)
                add(FormRule.SIT_UP_NECK_POSITION, sample.neckForwardRatio.isFinite() && sample.neckForwardRatio > 0.6)
                // At ENDPOINT, a primary angle below 155 fires the return rule.
                add(FormRule.SIT_UP_RETURN, phase == RepPhase.ENDPOINT && sample.primaryAngle < 155)
            }
            ExerciseType.CRUNCH -> {
                add(FormRule.CRUNCH_KNEE_POSITION, sample.secondaryAngle.isFinite() && sample.secondaryAngle !in 65.0..155.0)
                // The crunch range window 115.1..130.0 is narrower than the sit-up's.
                add(FormRule.CRUNCH_RANGE, phase == RepPhase.READY && sample.primaryAngle in 115.1..130.0)
                add(FormRule.CRUNCH_NECK_POSITION, sample.neckForwardRatio.isFinite() && sample.neckForwardRatio > 0.6)
                // Only the caller's hip-travel ratio drives this rule. It stays silent under the
                // NaN default.
                add(FormRule.CRUNCH_HIP_LIFT, phase != RepPhase.SEEKING_START && crunchHipTravelRatio.isFinite() && crunchHipTravelRatio > 0.12)
                // At ENDPOINT, a primary angle below 135 fires the return rule.
                add(FormRule.CRUNCH_RETURN, phase == RepPhase.ENDPOINT && sample.primaryAngle < 135)
            }
            // A hold has no phase gating: all four plank rules are checked on every sample.
            ExerciseType.PLANK_HOLD -> {
                // A torso angle above 28 fires the hip-position rule.
                add(FormRule.PLANK_HIP_POSITION, sample.torsoAngle > 28)
                // A primary angle below 150 fires the body-line rule.
                add(FormRule.PLANK_BODY_LINE, sample.primaryAngle < 150)
                add(FormRule.PLANK_WRIST_STACK, sample.wristLateralOffsetRatio.isFinite() && sample.wristLateralOffsetRatio > 0.35)
                add(FormRule.PLANK_NECK_POSITION, sample.neckForwardRatio.isFinite() && sample.neckForwardRatio > 0.6)
            }
            // The wall sit checks every sample, with no phase gating.
            ExerciseType.WALL_SIT -> {
                add(FormRule.WALL_SIT_TORSO_LEAN, sample.torsoAngle > 28)
                // A finite knee angle must stay within 75..115. For example, 120 fires.
                add(FormRule.WALL_SIT_KNEE_ANGLE, sample.primaryAngle.isFinite() && sample.primaryAngle !in 75.0..115.0)
                // A finite hip angle must stay within 65..125.
                add(FormRule.WALL_SIT_HIP_ANGLE, sample.secondaryAngle.isFinite() && sample.secondaryAngle !in 65.0..125.0)
            }

            else -> Unit
        }
        // Empty when nothing fired, all matching rules are disabled, or the exercise has no
        // branch.
        return alerts
    }
}
