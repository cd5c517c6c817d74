/*
 * Sorts one pose frame into at most one body gesture, using geometric tests on landmark points
 * taken by fixed index. Each test first requires its landmarks to be present with visibility of at
 * least 0.55. It then scales its thresholds by the measured shoulder width, so they follow how
 * large the person appears. Smaller y is treated as higher in the frame.
 */
package com.torvalia.app.domain

import kotlin.math.abs
import kotlin.math.max

object BodyGestureRecognizer {
    private const val MIN_VISIBILITY = 0.55f
    private const val MIN_ARM_ABOVE_SHOULDER = 0.08f
    private const val MAX_ARM_HEAD_VERTICAL_GAP = 0.18f

    fun recognize(frame: PoseFrame): BodyGesture? {
        // Order sets priority: a frame that passes several tests is reported as the first match,
        // so crossed arms wins over hands on hips.
        if (isArmsCrossed(frame)) return BodyGesture.ARMS_CROSSED
        if (isHandsOnHips(frame)) return BodyGesture.HANDS_ON_HIPS
        if (isLeftArmNearHead(frame)) return BodyGesture.LEFT_ARM_NEAR_HEAD
        return null
    }

    fun isLeftArmNearHead(frame: PoseFrame): Boolean {
        // A missing landmark index ends the test with false rather than guessing a position.
        val nose = frame.landmarks.point(0) ?: return false
        val leftShoulder = frame.landmarks.point(11) ?: return false
        val leftElbow = frame.landmarks.point(13) ?: return false
        val leftWrist = frame.landmarks.point(15) ?: return false
        if (
            listOf(nose, leftShoulder, leftElbow, leftWrist).any {
                it.visibility < MIN_VISIBILITY
            }
        ) {
            return false
        }

        val shoulderWidth = frame.shoulderWidth()
        val nearHeadBand = nose.y + MAX_ARM_HEAD_VERTICAL_GAP
        // With the shoulder at y 0.40, the wrist must be at y 0.32 or higher.
        val armIsRaised = leftWrist.y <= leftShoulder.y - MIN_ARM_ABOVE_SHOULDER
        // The elbow may sit up to 1.1 shoulder widths below the shoulder, so a bent arm that is
        // not fully raised still counts.
        val elbowIsLiftedEnough = leftElbow.y <= leftShoulder.y + shoulderWidth * 1.1f
        val wristNearHeadHeight = leftWrist.y <= nearHeadBand
        // The horizontal tolerance is at least 0.42. With a shoulder width of 0.25 it widens to
        // 0.55.
        val wristNearFace = abs(leftWrist.x - nose.x) <= max(0.42f, shoulderWidth * 2.2f)

        return wristNearHeadHeight && armIsRaised && elbowIsLiftedEnough && wristNearFace
    }

    private fun isHandsOnHips(frame: PoseFrame): Boolean {
        val leftShoulder = frame.landmarks.point(11) ?: return false
        val rightShoulder = frame.landmarks.point(12) ?: return false
        val leftElbow = frame.landmarks.point(13) ?: return false
        val leftWrist = frame.landmarks.point(15) ?: return false
        val rightElbow = frame.landmarks.point(14) ?: return false
        val rightWrist = frame.landmarks.point(16) ?: return false
        val leftHip = frame.landmarks.point(23) ?: return false
        val rightHip = frame.landmarks.point(24) ?: return false
        if (
            listOf(
                leftShoulder,
                rightShoulder,
                leftElbow,
                leftWrist,
                rightElbow,
                rightWrist,
                leftHip,
                rightHip
            ).any { it.visibility < MIN_VISIBILITY }
        ) {
            return false
        }

        val shoulderWidth = frame.shoulderWidth()
        // This is a Double because point distances are compared as Double. A shoulder width of 0.2
        // allows each wrist to be 0.29 from its own hip.
        val reachNearHip = shoulderWidth * 1.45
        val leftWristNearLeftHip = leftWrist.distance(leftHip) <= reachNearHip
        val rightWristNearRightHip = rightWrist.distance(rightHip) <= reachNearHip
        val wristsBelowShoulders = leftWrist.y >= leftShoulder.y + shoulderWidth * 0.28f &&
            rightWrist.y >= rightShoulder.y + shoulderWidth * 0.28f
        // Each elbow must stick out at least 0.35 shoulder widths sideways from its shoulder,
        // which separates akimbo arms from arms hanging straight down.
        val elbowsOutsideHands =
            abs(leftElbow.x - leftShoulder.x) >= shoulderWidth * 0.35f &&
                abs(rightElbow.x - rightShoulder.x) >= shoulderWidth * 0.35f

        return leftWristNearLeftHip &&
            rightWristNearRightHip &&
            wristsBelowShoulders &&
            elbowsOutsideHands
    }

    private fun isArmsCrossed(frame: PoseFrame): Boolean {
        val leftShoulder = frame.landmarks.point(11) ?: return false
        val rightShoulder = frame.landmarks.point(12) ?: return false
        val leftWrist = frame.landmarks.point(15) ?: return false
        val rightWrist = frame.landmarks.point(16) ?: return false
        val leftElbow = frame.landmarks.point(13) ?: return false
        val rightElbow = frame.landmarks.point(14) ?: return false
        if (
            listOf(leftShoulder, rightShoulder, leftWrist, rightWrist, leftElbow, rightElbow)
                .any { it.visibility < MIN_VISIBILITY }
        ) {
            return false
        }

        val shoulderWidth = frame.shoulderWidth()
        // Each wrist must lie in a vertical band from 0.35 widths above to 1.2 widths below its
        // own shoulder.
        val wristsNearChest =
            leftWrist.y in
                (leftShoulder.y - 0.35f * shoulderWidth)..(leftShoulder.y + 1.2f * shoulderWidth) &&
                rightWrist.y in
                (rightShoulder.y - 0.35f * shoulderWidth)..(rightShoulder.y + 1.2f * shoulderWidth)
        // Each wrist has to be near the opposite shoulder, which is what makes the arms cross
        // rather than just meet in front.
        val wristsCloseEnough =
            leftWrist.distance(rightShoulder) <= shoulderWidth * 1.35 &&
                rightWrist.distance(leftShoulder) <= shoulderWidth * 1.35
        val handsCloseInFront = leftWrist.distance(rightWrist) <= shoulderWidth * 1.15

        return wristsNearChest && wristsCloseEnough && handsCloseInFront
    }

    private fun PoseFrame.shoulderWidth(): Float {
        // The value falls back to 0.18 when a shoulder is missing. The 0.08 floor keeps thresholds
        // from shrinking to zero when the shoulders overlap, as in a side view.
        val leftShoulder = landmarks.point(11) ?: return 0.18f
        val rightShoulder = landmarks.point(12) ?: return 0.18f
        return leftShoulder.distance(rightShoulder).toFloat().coerceAtLeast(0.08f)
    }

    /**
     * An out-of-range index yields null instead of throwing, which the callers treat as a failed
     * test.
     */
    private fun List<PosePoint>.point(index: Int): PosePoint? = getOrNull(index)
}
