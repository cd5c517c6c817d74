/*
 * Side of the body a model muscle belongs to, with Persian and English labels for display.
 */
package com.torvalia.app.model

enum class MuscleModelSide(
    val persianLabel: String,
    val englishLabel: String,
) {
    LEFT(
        persianLabel = "چپ",
        englishLabel = "Left",
    ),
    RIGHT(
        persianLabel = "راست",
        englishLabel = "Right",
    ),
    MIDLINE(
        persianLabel = "مرکزی",
        englishLabel = "Midline",
    ),
}
