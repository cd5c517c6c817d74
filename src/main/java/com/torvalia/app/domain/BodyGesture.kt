/*
 * Lists three body gestures as a plain enum that carries no data.
 */
package com.torvalia.app.domain

enum class BodyGesture {
    LEFT_ARM_NEAR_HEAD,
    HANDS_ON_HIPS,
    ARMS_CROSSED
}
