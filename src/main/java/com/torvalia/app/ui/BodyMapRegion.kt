/*
 * Ties a muscle group to the rectangles outlining it on a body map.
 */
package com.torvalia.app.ui

import androidx.compose.ui.geometry.Rect
import com.torvalia.app.model.MuscleGroup

internal data class BodyMapRegion(
    val muscle: MuscleGroup,
    val bounds: List<Rect>
)
