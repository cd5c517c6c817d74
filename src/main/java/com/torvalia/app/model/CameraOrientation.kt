/*
 * Lists the two device orientations, each paired with an English display label.
 */
package com.torvalia.app.model

enum class CameraOrientation(val label: String) {
    PORTRAIT("Portrait"),
    LANDSCAPE("Landscape"),
}
