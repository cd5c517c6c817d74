/*
 * Side of the body an item targets, with BILATERAL covering both sides.
 */
package com.torvalia.app.domain

enum class BodySide {
    LEFT,
    RIGHT,
    BILATERAL,
}
