/*
 * Lists the body sites that can be measured, each paired with a label string.
 */
package com.torvalia.app.model

enum class BodyMeasurementType(val label: String) {
    CHEST("سینه"),
    WAIST("کمر"),
    HIPS("باسن"),
    LEFT_ARM("بازوی چپ"),
    RIGHT_ARM("بازوی راست"),
    LEFT_THIGH("ران چپ"),
    RIGHT_THIGH("ران راست"),
}
