/*
 * Two entries name a pair of acceptable angles rather than one, as their labels show.
 */
package com.torvalia.app.model

/**
 * Expected camera angle.
 */
enum class CameraView(val label: String) {
    SIDE("Side"),
    FRONT("Front"),
    FRONT_OR_45("Front or 45°"),
    SIDE_OR_45("Side or 45°"),
}
