package com.torvalia.app.domain

import kotlin.math.hypot

/**
 * One pose landmark. x and y are normalised to 0..1 over the image, with y growing downward; the
 * world coordinates are metres around the hips and are null when the detector gave none.
 */
data class PosePoint(
    val x: Float,
    val y: Float,
    val z: Float,
    val visibility: Float,
    val worldX: Float? = null,
    val worldY: Float? = null,
    val worldZ: Float? = null,
) {
    /**
     * Distance in the image plane, in normalised units.
     */
    fun distance(other: PosePoint): Double = hypot((x - other.x).toDouble(), (y - other.y).toDouble())
}
