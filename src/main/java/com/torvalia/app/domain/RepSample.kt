package com.torvalia.app.domain

import com.torvalia.app.domain.PoseLandmarkIndex.LEFT_ANKLE
import com.torvalia.app.domain.PoseLandmarkIndex.LEFT_EAR
import com.torvalia.app.domain.PoseLandmarkIndex.LEFT_ELBOW
import com.torvalia.app.domain.PoseLandmarkIndex.LEFT_FOOT_INDEX
import com.torvalia.app.domain.PoseLandmarkIndex.LEFT_HEEL
import com.torvalia.app.domain.PoseLandmarkIndex.LEFT_HIP
import com.torvalia.app.domain.PoseLandmarkIndex.LEFT_INDEX
import com.torvalia.app.domain.PoseLandmarkIndex.LEFT_KNEE
import com.torvalia.app.domain.PoseLandmarkIndex.LEFT_PINKY
import com.torvalia.app.domain.PoseLandmarkIndex.LEFT_SHOULDER
import com.torvalia.app.domain.PoseLandmarkIndex.LEFT_WRIST
import com.torvalia.app.domain.PoseLandmarkIndex.NOSE
import com.torvalia.app.domain.PoseLandmarkIndex.RIGHT_ANKLE
import com.torvalia.app.domain.PoseLandmarkIndex.RIGHT_EAR
import com.torvalia.app.domain.PoseLandmarkIndex.RIGHT_ELBOW
import com.torvalia.app.domain.PoseLandmarkIndex.RIGHT_FOOT_INDEX
import com.torvalia.app.domain.PoseLandmarkIndex.RIGHT_HEEL
import com.torvalia.app.domain.PoseLandmarkIndex.RIGHT_HIP
import com.torvalia.app.domain.PoseLandmarkIndex.RIGHT_INDEX
import com.torvalia.app.domain.PoseLandmarkIndex.RIGHT_KNEE
import com.torvalia.app.domain.PoseLandmarkIndex.RIGHT_PINKY
import com.torvalia.app.domain.PoseLandmarkIndex.RIGHT_SHOULDER
import com.torvalia.app.domain.PoseLandmarkIndex.RIGHT_WRIST
import com.torvalia.app.model.ExerciseType
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.sqrt

/**
 * One pose frame measured for one exercise. Angles are in degrees, taken at the middle of three
 * landmarks (180 is straight). Ratios are lengths divided by a body length: the torso (shoulder
 * centre to hip centre) unless the name or note says shoulder width or foot length. hipY and
 * shoulderY are image heights (0 at the top). A value that cannot be measured is NaN.
 */
data class RepSample(
    val timestampMs: Long,
    val valid: Boolean,
    val side: BodySide?,
    /** The angle that drives the rep: knee for squats, hip for hinges, elbow for presses and pulls. */
    val primaryAngle: Double,
    /** The supporting angle: hip for squats, knee for hinges and floor work, body line for planks and push-ups, upper arm to torso for other arm work. */
    val secondaryAngle: Double,
    /** Torso tilt from vertical, or from horizontal for floor and bench exercises. */
    val torsoAngle: Double,
    val hipY: Double,
    val shoulderY: Double,
    val torsoLength: Double,
    val leftElbowAngle: Double,
    val rightElbowAngle: Double,
    val leftKneeAngle: Double,
    val rightKneeAngle: Double,
    val leftHipAngle: Double,
    val rightHipAngle: Double,
    /** Heel-to-toe direction against the image horizontal. */
    val leftFootAngle: Double,
    val rightFootAngle: Double,
    /** Shoulder angle between the torso and the whole arm (hip, shoulder, wrist). */
    val leftArmElevationAngle: Double,
    val rightArmElevationAngle: Double,
    /** Shoulder angle between the torso and the upper arm (hip, shoulder, elbow). */
    val leftUpperArmTorsoAngle: Double,
    val rightUpperArmTorsoAngle: Double,
    val upperArmTorsoAngle: Double,
    /** Wrist height above its shoulder. */
    val leftArmLiftRatio: Double,
    val rightArmLiftRatio: Double,
    /** Wrist height above its hip. */
    val leftWristLiftRatio: Double,
    val rightWristLiftRatio: Double,
    val wristLiftRatio: Double,
    /** Vertical wrist distance from shoulder height, either way. */
    val wristHeightRatio: Double,
    /** Horizontal wrist distance from its shoulder. */
    val leftWristLateralOffsetRatio: Double,
    val rightWristLateralOffsetRatio: Double,
    val wristLateralOffsetRatio: Double,
    val wristLevelDifferenceRatio: Double,
    /** Wrist spread over shoulder width. */
    val wristSeparationRatio: Double,
    /** Wrist spread over shoulder width for the fly; shoulder-to-wrist distance otherwise. */
    val reachRatio: Double,
    /** Wrist height above the shoulders. */
    val barPathHeightRatio: Double,
    /** Horizontal wrist distance from the shoulders. */
    val barPathHorizontalOffsetRatio: Double,
    /** Horizontal wrist distance from the middle of the feet. */
    val weightPathOffsetRatio: Double,
    /** Horizontal shoulder distance ahead of the wrists. */
    val shoulderOverBarRatio: Double,
    val faceToWristDistanceRatio: Double,
    /** Nose height above the wrists. */
    val headOverHandsRatio: Double,
    /** Horizontal ear distance ahead of the shoulders. */
    val neckForwardRatio: Double,
    /** Hip height relative to shoulder height; rises toward 0 and above as the hips come up. */
    val hipShoulderRiseRatio: Double,
    val hipLevelDifferenceRatio: Double,
    /** Horizontal hip-centre distance from the ankle centre, over shoulder width. */
    val hipCenterShiftRatio: Double,
    /** Ankle spread over shoulder width. */
    val stanceWidthRatio: Double,
    /** Horizontal ankle distance. */
    val stanceLengthRatio: Double,
    /** Ankle spread over shoulder width. */
    val ankleSpreadRatio: Double,
    /** Wrist spread over shoulder width. */
    val gripWidthRatio: Double,
    val kneeLiftRatio: Double,
    val kneeToHipMovementRatio: Double,
    /** Hip flexion of each leg over 90 degrees; 1.0 brings the thigh square to the torso. */
    val leftKneeDriveRatio: Double,
    val rightKneeDriveRatio: Double,
    /** Knee closer to the body midline than its ankle, over shoulder width. */
    val leftKneeMedialOffsetRatio: Double,
    val rightKneeMedialOffsetRatio: Double,
    val leftKneeToAnkleOffsetRatio: Double,
    val rightKneeToAnkleOffsetRatio: Double,
    /** Knee distance past the toes in the direction the feet point. */
    val leftKneeToToeOffsetRatio: Double,
    val rightKneeToToeOffsetRatio: Double,
    /** Heel height above the toes over foot length. */
    val leftHeelToeHeightRatio: Double,
    val rightHeelToeHeightRatio: Double,
    val heelToeHeightRatio: Double,
    /** Hands above the feet. */
    val inclineSupportHeightRatio: Double,
    /** Shoulder angle between ear and hip; straight is 180, a rounded back is smaller. */
    val backRoundingAngle: Double,
    /** Degrees the torso leans back behind the hips, against the way the feet point. */
    val lockoutHyperextensionAngle: Double,
    /** Degrees the hips rise above the shoulder-to-knee line. */
    val lumbarExtensionAngle: Double,
    /** How upright the line from pinky to index knuckle stands: 100 for a neutral grip seen from the side. */
    val leftHammerGripProxyPercent: Double,
    val rightHammerGripProxyPercent: Double,
    val hammerGripProxyPercent: Double,
    /** Change of the primary angle per second, over 90 degrees. */
    val movementSpeedRatio: Double,
) {
    companion object {
        private const val MIN_VISIBILITY = 0.5f
        private const val LANDMARK_COUNT = 33

        private val FLOOR_EXERCISES = setOf(
            ExerciseType.PUSH_UP,
            ExerciseType.INCLINE_PUSH_UP,
            ExerciseType.PLANK_HOLD,
            ExerciseType.MOUNTAIN_CLIMBER,
            ExerciseType.BENCH_PRESS,
            ExerciseType.INCLINE_DUMBBELL_PRESS,
            ExerciseType.DUMBBELL_FLY,
            ExerciseType.GLUTE_BRIDGE,
            ExerciseType.HIP_THRUST,
            ExerciseType.SIT_UP,
            ExerciseType.CRUNCH,
        )

        /**
         * Measures [frame] for [exercise]. A one-sided [side] takes that side's joints for the
         * primary and combined values; otherwise both sides are averaged. [previous] gives the
         * movement speed.
         */
        fun from(
            frame: PoseFrame,
            exercise: ExerciseType,
            side: BodySide?,
            previous: RepSample? = null,
        ): RepSample {
            val aspect = if (frame.imageWidth > 0 && frame.imageHeight > 0) {
                frame.imageWidth.toDouble() / frame.imageHeight
            } else 1.0
            val points = frame.landmarks
            fun p(index: Int): Pt? = points.getOrNull(index)?.let { Pt(it.x * aspect, it.y.toDouble(), it.visibility) }

            val valid = points.size >= LANDMARK_COUNT && exercise.definition.requiredJoints.all { joint ->
                (points.getOrNull(joint.mediaPipeIndex)?.visibility ?: 0f) >= MIN_VISIBILITY
            }

            val ls = p(LEFT_SHOULDER); val rs = p(RIGHT_SHOULDER)
            val le = p(LEFT_ELBOW); val re = p(RIGHT_ELBOW)
            val lw = p(LEFT_WRIST); val rw = p(RIGHT_WRIST)
            val lh = p(LEFT_HIP); val rh = p(RIGHT_HIP)
            val lk = p(LEFT_KNEE); val rk = p(RIGHT_KNEE)
            val la = p(LEFT_ANKLE); val ra = p(RIGHT_ANKLE)
            val lheel = p(LEFT_HEEL); val rheel = p(RIGHT_HEEL)
            val lt = p(LEFT_FOOT_INDEX); val rt = p(RIGHT_FOOT_INDEX)
            val nose = p(NOSE)
            val ear = mid(p(LEFT_EAR), p(RIGHT_EAR))
            val shoulder = mid(ls, rs)
            val hip = mid(lh, rh)
            val ankle = mid(la, ra)
            val wrist = mid(lw, rw)

            val torso = dist(shoulder, hip).takeIf { it > 1e-6 } ?: Double.NaN
            val shoulderWidth = dist(ls, rs).takeIf { it > 1e-6 } ?: Double.NaN
            // The feet point from heel to toe; +1 is toward larger x.
            val facing = (dx(mid(lheel, rheel), mid(lt, rt))).let { if (it.isFinite() && it < 0) -1.0 else 1.0 }

            val leftElbow = angle(ls, le, lw)
            val rightElbow = angle(rs, re, rw)
            val leftKnee = angle(lh, lk, la)
            val rightKnee = angle(rh, rk, ra)
            val leftHip = angle(ls, lh, lk)
            val rightHip = angle(rs, rh, rk)
            val leftUpperArm = angle(lh, ls, le)
            val rightUpperArm = angle(rh, rs, re)
            val leftWristLift = (y(lh) - y(lw)) / torso
            val rightWristLift = (y(rh) - y(rw)) / torso
            val leftWristOffset = abs(dx(ls, lw)) / torso
            val rightWristOffset = abs(dx(rs, rw)) / torso
            val leftHeelToe = (y(lt) - y(lheel)) / dist(lheel, lt)
            val rightHeelToe = (y(rt) - y(rheel)) / dist(rheel, rt)
            val leftGrip = gripPercent(p(LEFT_PINKY), p(LEFT_INDEX))
            val rightGrip = gripPercent(p(RIGHT_PINKY), p(RIGHT_INDEX))

            fun pick(left: Double, right: Double): Double = when (side) {
                BodySide.LEFT -> left
                BodySide.RIGHT -> right
                else -> mean(left, right)
            }

            val elbow = pick(leftElbow, rightElbow)
            val knee = pick(leftKnee, rightKnee)
            val hipAngle = pick(leftHip, rightHip)
            val upperArm = pick(leftUpperArm, rightUpperArm)
            val bodyLine = angle(shoulder, hip, ankle)
            val ankleAngle = pick(angle(lk, la, lt), angle(rk, ra, rt))

            val (primary, secondary) = when (exercise) {
                ExerciseType.SQUAT, ExerciseType.SUMO_SQUAT, ExerciseType.REVERSE_LUNGE,
                ExerciseType.STEP_UP, ExerciseType.WALL_SIT -> knee to hipAngle
                ExerciseType.HIP_HINGE, ExerciseType.GOOD_MORNING, ExerciseType.ROMANIAN_DEADLIFT,
                ExerciseType.DEADLIFT, ExerciseType.SIT_UP, ExerciseType.CRUNCH,
                ExerciseType.GLUTE_BRIDGE, ExerciseType.HIP_THRUST -> hipAngle to knee
                ExerciseType.PLANK_HOLD, ExerciseType.MOUNTAIN_CLIMBER -> bodyLine to bodyLine
                ExerciseType.PUSH_UP, ExerciseType.INCLINE_PUSH_UP -> elbow to bodyLine
                ExerciseType.CALF_RAISE -> knee to ankleAngle
                ExerciseType.LATERAL_RAISE, ExerciseType.FRONT_RAISE, ExerciseType.JUMPING_JACK,
                ExerciseType.HIGH_KNEES -> upperArm to hipAngle
                else -> elbow to upperArm
            }

            val torsoFromVertical = Math.toDegrees(atan2(abs(dx(hip, shoulder)), abs(dy(hip, shoulder))))
            val torsoAngle = if (exercise in FLOOR_EXERCISES) 90.0 - torsoFromVertical else torsoFromVertical
            // Shoulders behind the hips, against the way the feet point, lean back.
            val leanBack = if (dx(hip, shoulder) * facing < 0) torsoFromVertical else 0.0
            val hipAboveLine = lineYAt(shoulder, mid(lk, rk), x(hip)).let { lineY -> y(hip) < lineY }

            val speed = previous?.let {
                val seconds = (frame.timestampMs - it.timestampMs) / 1000.0
                if (seconds > 0) abs(primary - it.primaryAngle) / 90.0 / seconds else Double.NaN
            } ?: Double.NaN

            return RepSample(
                timestampMs = frame.timestampMs,
                valid = valid,
                side = side,
                primaryAngle = primary,
                secondaryAngle = secondary,
                torsoAngle = torsoAngle,
                hipY = y(hip),
                shoulderY = y(shoulder),
                torsoLength = torso,
                leftElbowAngle = leftElbow,
                rightElbowAngle = rightElbow,
                leftKneeAngle = leftKnee,
                rightKneeAngle = rightKnee,
                leftHipAngle = leftHip,
                rightHipAngle = rightHip,
                leftFootAngle = footAngle(lheel, lt),
                rightFootAngle = footAngle(rheel, rt),
                leftArmElevationAngle = angle(lh, ls, lw),
                rightArmElevationAngle = angle(rh, rs, rw),
                leftUpperArmTorsoAngle = leftUpperArm,
                rightUpperArmTorsoAngle = rightUpperArm,
                upperArmTorsoAngle = upperArm,
                leftArmLiftRatio = (y(ls) - y(lw)) / torso,
                rightArmLiftRatio = (y(rs) - y(rw)) / torso,
                leftWristLiftRatio = leftWristLift,
                rightWristLiftRatio = rightWristLift,
                wristLiftRatio = pick(leftWristLift, rightWristLift),
                wristHeightRatio = abs(dy(shoulder, wrist)) / torso,
                leftWristLateralOffsetRatio = leftWristOffset,
                rightWristLateralOffsetRatio = rightWristOffset,
                wristLateralOffsetRatio = pick(leftWristOffset, rightWristOffset),
                wristLevelDifferenceRatio = abs(dy(lw, rw)) / torso,
                wristSeparationRatio = dist(lw, rw) / shoulderWidth,
                reachRatio = if (exercise == ExerciseType.DUMBBELL_FLY) {
                    dist(lw, rw) / shoulderWidth
                } else {
                    pick(dist(ls, lw), dist(rs, rw)) / torso
                },
                barPathHeightRatio = (y(shoulder) - y(wrist)) / torso,
                barPathHorizontalOffsetRatio = abs(dx(shoulder, wrist)) / torso,
                weightPathOffsetRatio = abs(dx(ankle, wrist)) / torso,
                shoulderOverBarRatio = dx(wrist, shoulder) * facing / torso,
                faceToWristDistanceRatio = dist(nose, wrist) / torso,
                headOverHandsRatio = (y(wrist) - y(nose)) / torso,
                neckForwardRatio = dx(shoulder, ear) * facing / torso,
                hipShoulderRiseRatio = (y(shoulder) - y(hip)) / torso,
                hipLevelDifferenceRatio = abs(dy(lh, rh)) / torso,
                hipCenterShiftRatio = abs(dx(ankle, hip)) / shoulderWidth,
                stanceWidthRatio = dist(la, ra) / shoulderWidth,
                stanceLengthRatio = abs(dx(la, ra)) / torso,
                ankleSpreadRatio = abs(dx(la, ra)) / shoulderWidth,
                gripWidthRatio = dist(lw, rw) / shoulderWidth,
                kneeLiftRatio = abs(dy(lk, rk)) / torso,
                kneeToHipMovementRatio = pick(dx(lh, lk), dx(rh, rk)) * facing / torso,
                leftKneeDriveRatio = ((180.0 - leftHip) / 90.0).coerceAtLeast(0.0),
                rightKneeDriveRatio = ((180.0 - rightHip) / 90.0).coerceAtLeast(0.0),
                leftKneeMedialOffsetRatio = (abs(dx(hip, la)) - abs(dx(hip, lk))) / shoulderWidth,
                rightKneeMedialOffsetRatio = (abs(dx(hip, ra)) - abs(dx(hip, rk))) / shoulderWidth,
                leftKneeToAnkleOffsetRatio = abs(dx(la, lk)) / torso,
                rightKneeToAnkleOffsetRatio = abs(dx(ra, rk)) / torso,
                leftKneeToToeOffsetRatio = dx(lt, lk) * facing / torso,
                rightKneeToToeOffsetRatio = dx(rt, rk) * facing / torso,
                leftHeelToeHeightRatio = leftHeelToe,
                rightHeelToeHeightRatio = rightHeelToe,
                heelToeHeightRatio = pick(leftHeelToe, rightHeelToe),
                inclineSupportHeightRatio = (y(ankle) - y(wrist)) / torso,
                backRoundingAngle = angle(ear, shoulder, hip),
                lockoutHyperextensionAngle = leanBack,
                lumbarExtensionAngle = if (hipAboveLine) 180.0 - hipAngle else 0.0,
                leftHammerGripProxyPercent = leftGrip,
                rightHammerGripProxyPercent = rightGrip,
                hammerGripProxyPercent = pick(leftGrip, rightGrip),
                movementSpeedRatio = speed,
            )
        }

        private class Pt(val x: Double, val y: Double, val visibility: Float)

        private fun x(p: Pt?) = p?.x ?: Double.NaN
        private fun y(p: Pt?) = p?.y ?: Double.NaN
        private fun dx(from: Pt?, to: Pt?) = x(to) - x(from)
        private fun dy(from: Pt?, to: Pt?) = y(to) - y(from)
        private fun dist(a: Pt?, b: Pt?) = hypot(dx(a, b), dy(a, b))

        private fun mid(a: Pt?, b: Pt?): Pt? =
            if (a == null || b == null) a ?: b else Pt((a.x + b.x) / 2, (a.y + b.y) / 2, minOf(a.visibility, b.visibility))

        private fun mean(a: Double, b: Double): Double = when {
            a.isFinite() && b.isFinite() -> (a + b) / 2
            a.isFinite() -> a
            else -> b
        }

        /**
         * The angle at [b] between the rays to [a] and [c], 0..180 degrees.
         */
        private fun angle(a: Pt?, b: Pt?, c: Pt?): Double {
            val ux = dx(b, a); val uy = dy(b, a)
            val vx = dx(b, c); val vy = dy(b, c)
            val norms = sqrt(ux * ux + uy * uy) * sqrt(vx * vx + vy * vy)
            if (!norms.isFinite() || norms < 1e-12) return Double.NaN
            return Math.toDegrees(acos(((ux * vx + uy * vy) / norms).coerceIn(-1.0, 1.0)))
        }

        private fun footAngle(heel: Pt?, toe: Pt?): Double =
            Math.toDegrees(atan2(-dy(heel, toe), abs(dx(heel, toe))))

        private fun lineYAt(a: Pt?, b: Pt?, atX: Double): Double {
            val run = dx(a, b)
            if (!run.isFinite() || abs(run) < 1e-9) return Double.NaN
            return y(a) + dy(a, b) * (atX - x(a)) / run
        }

        private fun gripPercent(pinky: Pt?, index: Pt?): Double {
            val length = dist(pinky, index)
            if (!length.isFinite() || length < 1e-9) return Double.NaN
            return (abs(dy(pinky, index)) / length * 100.0).coerceIn(0.0, 100.0)
        }
    }
}
