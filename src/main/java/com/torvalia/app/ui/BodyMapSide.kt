/*
 * The two views of a body map, each with a display label.
 */
package com.torvalia.app.ui

internal enum class BodyMapSide(val label: String) {
    FRONT("جلو"),
    BACK("پشت")
}
