/*
 * Lists how much of the body the camera frame should cover, each with a display label.
 */
package com.torvalia.app.model

enum class CameraFraming(val label: String) {
    UPPER_BODY("بالاتنه"),
    FULL_BODY("کل بدن"),
    FLOOR_TO_FEET("از شانه تا پا"),
}
