package com.torvalia.app.ui

/**
 * Which way a coaching arrow on the camera overlay points; OUTWARD points away from the body
 * centre. x and y are the unit vector on the canvas, whose y grows downward.
 */
enum class CoachArrowDirection(val x: Float, val y: Float) {
    UP(0f, -1f),
    DOWN(0f, 1f),
    LEFT(-1f, 0f),
    RIGHT(1f, 0f),
    UP_LEFT(-0.7071f, -0.7071f),
    UP_RIGHT(0.7071f, -0.7071f),
    // Its anchors sit on the body's left side (landmarks 15, 23, 25), which the mirrored front
    // camera shows on the left.
    OUTWARD(-1f, 0f),
}
