package com.torvalia.app.domain

import kotlin.math.cos
import kotlin.math.sin

/**
 * Poses a side-view stick figure facing +x, with both sides on top of each other, and returns it
 * as a 33-landmark PoseFrame (a square image, y growing downward). Angles are degrees. [tilt]
 * leans the whole body forward about the ankles (90 lies it flat, head toward +x).
 */
internal fun stickFigure(
    timestampMs: Long,
    kneeAngle: Double = 180.0,
    torsoLean: Double = 0.0,
    armFromDown: Double = 0.0,
    elbowAngle: Double = 180.0,
    tilt: Double = 0.0,
    hipAngle: Double? = null,
    visibility: Float = 0.99f,
): PoseFrame {
    fun up(a: Double) = Math.toRadians(a).let { sin(it) to -cos(it) }
    fun down(a: Double) = Math.toRadians(a).let { sin(it) to cos(it) }
    fun Pair<Double, Double>.plus(d: Pair<Double, Double>, length: Double) =
        (first + d.first * length) to (second + d.second * length)

    val ankle = 0.0 to 0.0
    val knee = ankle.plus(up(0.0), 0.22)
    val thighBack = 180.0 - kneeAngle
    val hip = knee.plus(up(-thighBack), 0.22)
    // With hipAngle given, the torso is set from the thigh instead of from the lean.
    val lean = hipAngle?.let { kneeAngle - it } ?: torsoLean
    val shoulder = hip.plus(up(lean), 0.25)
    val elbow = shoulder.plus(down(armFromDown), 0.14)
    val wrist = elbow.plus(down(armFromDown + (180.0 - elbowAngle)), 0.13)
    val hand = wrist.plus(down(armFromDown + (180.0 - elbowAngle)), 0.03)
    val ear = shoulder.plus(up(lean), 0.06)
    val nose = ear.plus(up(lean + 60.0), 0.04)
    val heel = -0.02 to 0.02
    val toe = 0.07 to 0.02

    // Rotates about the ankle, then places the ankle at (0.45, 0.85).
    val t = Math.toRadians(tilt)
    fun place(p: Pair<Double, Double>): PosePoint {
        val x = p.first * cos(t) - p.second * sin(t)
        val y = p.first * sin(t) + p.second * cos(t)
        return PosePoint((0.45 + x).toFloat(), (0.85 + y).toFloat(), 0f, visibility)
    }

    val byIndex = mapOf(
        PoseLandmarkIndex.NOSE to nose,
        PoseLandmarkIndex.LEFT_EAR to ear, PoseLandmarkIndex.RIGHT_EAR to ear,
        PoseLandmarkIndex.LEFT_SHOULDER to shoulder, PoseLandmarkIndex.RIGHT_SHOULDER to shoulder,
        PoseLandmarkIndex.LEFT_ELBOW to elbow, PoseLandmarkIndex.RIGHT_ELBOW to elbow,
        PoseLandmarkIndex.LEFT_WRIST to wrist, PoseLandmarkIndex.RIGHT_WRIST to wrist,
        PoseLandmarkIndex.LEFT_PINKY to hand, PoseLandmarkIndex.RIGHT_PINKY to hand,
        PoseLandmarkIndex.LEFT_INDEX to hand, PoseLandmarkIndex.RIGHT_INDEX to hand,
        PoseLandmarkIndex.LEFT_THUMB to hand, PoseLandmarkIndex.RIGHT_THUMB to hand,
        PoseLandmarkIndex.LEFT_HIP to hip, PoseLandmarkIndex.RIGHT_HIP to hip,
        PoseLandmarkIndex.LEFT_KNEE to knee, PoseLandmarkIndex.RIGHT_KNEE to knee,
        PoseLandmarkIndex.LEFT_ANKLE to ankle, PoseLandmarkIndex.RIGHT_ANKLE to ankle,
        PoseLandmarkIndex.LEFT_HEEL to heel, PoseLandmarkIndex.RIGHT_HEEL to heel,
        PoseLandmarkIndex.LEFT_FOOT_INDEX to toe, PoseLandmarkIndex.RIGHT_FOOT_INDEX to toe,
    )
    val points = (0 until 33).map { index -> place(byIndex[index] ?: ear) }
    return PoseFrame(points, timestampMs, imageWidth = 1000, imageHeight = 1000)
}
