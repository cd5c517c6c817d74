/*
 * Two fixed modes, FRONT_WIDE and SIDE_REAR, carrying no extra data.
 */
package com.torvalia.app.ui

enum class CameraViewMode {
    FRONT_WIDE,
    SIDE_REAR,
}
