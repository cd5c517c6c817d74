/*
 * Two ways to render the muscle model: TEXTURED or TARGET_HEAT.
 */
package com.torvalia.app.ui

enum class MuscleModelDisplayMode {
    TEXTURED,
    TARGET_HEAT
}
