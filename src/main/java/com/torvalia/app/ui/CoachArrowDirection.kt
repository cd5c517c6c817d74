package com.torvalia.app.ui

/**
 * Which way a coaching arrow on the camera overlay points; OUTWARD points away from the body
 * centre.
 */
enum class CoachArrowDirection {
    UP,
    DOWN,
    LEFT,
    RIGHT,
    UP_LEFT,
    UP_RIGHT,
    OUTWARD,
}
