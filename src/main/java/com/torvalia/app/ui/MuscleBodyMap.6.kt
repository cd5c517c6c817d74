package com.torvalia.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import com.torvalia.app.model.MuscleGroup
import java.util.Locale
import kotlin.math.sqrt

// Draws one muscle region in body-map units; canvasRect maps those units onto the canvas.
private fun DrawScope.drawMuscleRegion(
    side: BodyMapSide,
    region: BodyMapRegion,
    fill: Color,
    stroke: Color,
    selected: Boolean,
    scaleX: Float,
    scaleY: Float,
    canvasRect: (Rect) -> Rect,
) {
    // Stroke width scales with scaleX only, so the outline keeps one thickness even if the
    // vertical scale differs. A selected region is outlined at 2.5 units and others at 0.8.
    val strokeWidth = if (selected) 2.5f * scaleX else 0.8f * scaleX
    when (side) {
        // Muscles listed here use fixed coordinates and ignore region.bounds, so editing bounds
        // for these muscles changes nothing on screen. Coordinates are left, top, right, bottom in
        // body-map units, and each left/right pair mirrors around x = 50 (23..39 pairs with
        // 61..77).
        BodyMapSide.FRONT -> when (region.muscle) {
            MuscleGroup.SHOULDERS -> {
                drawOval(this, fill, stroke, strokeWidth, 23f, 35f, 39f, 48f, canvasRect)
                drawOval(this, fill, stroke, strokeWidth, 61f, 35f, 77f, 48f, canvasRect)
            }
            MuscleGroup.CHEST -> {
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 34f, 42f, 50f, 60f, 7f, canvasRect)
                // The two halves meet at x = 50 with no gap between them.
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 50f, 42f, 66f, 60f, 7f, canvasRect)
            }
            MuscleGroup.NECK -> drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 45f, 26f, 55f, 36f, 4f, canvasRect)
            MuscleGroup.BICEPS -> {
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 16f, 48f, 27f, 72f, 6f, canvasRect)
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 73f, 48f, 84f, 72f, 6f, canvasRect)
            }
            MuscleGroup.BRACHIALIS -> {
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 25f, 56f, 29f, 70f, 2f, canvasRect)
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 71f, 56f, 75f, 70f, 2f, canvasRect)
            }
            MuscleGroup.FOREARMS -> {
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 12f, 75f, 23f, 98f, 5f, canvasRect)
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 77f, 75f, 88f, 98f, 5f, canvasRect)
            }
            MuscleGroup.CORE -> drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 38f, 62f, 62f, 90f, 8f, canvasRect)
            // This rectangle lies entirely inside the CORE rectangle, so the two overlap wherever
            // both are coloured.
            MuscleGroup.RECTUS_ABDOMINIS -> drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 42f, 64f, 58f, 89f, 5f, canvasRect)
            MuscleGroup.OBLIQUES -> {
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 31f, 64f, 39f, 88f, 4f, canvasRect)
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 61f, 64f, 69f, 88f, 4f, canvasRect)
            }
            MuscleGroup.HIP_FLEXORS -> {
                drawOval(this, fill, stroke, strokeWidth, 36f, 87f, 45f, 102f, canvasRect)
                drawOval(this, fill, stroke, strokeWidth, 55f, 87f, 64f, 102f, canvasRect)
            }
            MuscleGroup.QUADRICEPS -> {
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 37f, 96f, 49f, 137f, 6f, canvasRect)
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 51f, 96f, 63f, 137f, 6f, canvasRect)
            }
            MuscleGroup.ADDUCTORS -> {
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 45f, 100f, 49f, 133f, 2f, canvasRect)
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 51f, 100f, 55f, 133f, 2f, canvasRect)
            }
            MuscleGroup.TIBIALIS_ANTERIOR -> {
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 41f, 145f, 46f, 169f, 2f, canvasRect)
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 54f, 145f, 59f, 169f, 2f, canvasRect)
            }
            MuscleGroup.CALVES -> {
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 37f, 141f, 49f, 169f, 6f, canvasRect)
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 51f, 141f, 63f, 169f, 6f, canvasRect)
            }
            else -> region.bounds.forEach { bounds ->
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, bounds.left, bounds.top, bounds.right, bounds.bottom, canvasRect = canvasRect)
            }
        }
        // Neck, shoulders and forearms reuse the front-side coordinates, while calves start at 142
        // here against 141 on the front.
        BodyMapSide.BACK -> when (region.muscle) {
            MuscleGroup.NECK -> drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 45f, 26f, 55f, 36f, 4f, canvasRect)
            MuscleGroup.TRAPS -> drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 39f, 35f, 61f, 48f, 6f, canvasRect)
            MuscleGroup.BACK -> {
                drawOval(this, fill, stroke, strokeWidth, 34f, 45f, 43f, 54f, canvasRect)
                drawOval(this, fill, stroke, strokeWidth, 57f, 45f, 66f, 54f, canvasRect)
            }
            // This rectangle covers the same area as the BACK ovals and RHOMBOIDS, so whichever
            // region is painted later covers the others.
            MuscleGroup.LATS -> drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 34f, 42f, 66f, 59f, 7f, canvasRect)
            MuscleGroup.SHOULDERS -> {
                drawOval(this, fill, stroke, strokeWidth, 23f, 35f, 39f, 48f, canvasRect)
                drawOval(this, fill, stroke, strokeWidth, 61f, 35f, 77f, 48f, canvasRect)
            }
            MuscleGroup.POSTERIOR_DELTS -> {
                drawOval(this, fill, stroke, strokeWidth, 25f, 40f, 39f, 52f, canvasRect)
                drawOval(this, fill, stroke, strokeWidth, 61f, 40f, 75f, 52f, canvasRect)
            }
            MuscleGroup.RHOMBOIDS -> drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 43f, 47f, 57f, 62f, 4f, canvasRect)
            MuscleGroup.TRICEPS -> {
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 16f, 48f, 27f, 72f, 6f, canvasRect)
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 73f, 48f, 84f, 72f, 6f, canvasRect)
            }
            MuscleGroup.FOREARMS -> {
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 12f, 75f, 23f, 98f, 5f, canvasRect)
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 77f, 75f, 88f, 98f, 5f, canvasRect)
            }
            MuscleGroup.BACK_CORE -> {
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 30f, 57f, 46f, 82f, 7f, canvasRect)
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 54f, 57f, 70f, 82f, 7f, canvasRect)
            }
            MuscleGroup.ERECTOR_SPINAE -> drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 39f, 66f, 61f, 88f, 6f, canvasRect)
            MuscleGroup.GLUTES -> drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 34f, 84f, 66f, 106f, 8f, canvasRect)
            MuscleGroup.GLUTE_MEDIUS -> {
                drawOval(this, fill, stroke, strokeWidth, 34f, 85f, 49f, 96f, canvasRect)
                drawOval(this, fill, stroke, strokeWidth, 51f, 85f, 66f, 96f, canvasRect)
            }
            MuscleGroup.HAMSTRINGS -> {
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 37f, 105f, 49f, 140f, 6f, canvasRect)
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 51f, 105f, 63f, 140f, 6f, canvasRect)
            }
            MuscleGroup.CALVES -> {
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 37f, 142f, 49f, 169f, 6f, canvasRect)
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 51f, 142f, 63f, 169f, 6f, canvasRect)
            }
            MuscleGroup.CALF_SOLEUS -> {
                // This rectangle lies inside the CALVES rectangles on this side, so the two share
                // pixels.
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 41f, 148f, 48f, 169f, 3f, canvasRect)
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 52f, 148f, 59f, 169f, 3f, canvasRect)
            }
            else -> region.bounds.forEach { bounds ->
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, bounds.left, bounds.top, bounds.right, bounds.bottom, canvasRect = canvasRect)
            }
        }
    }
}

/**
 * The fill is drawn before the stroke so the outline always sits on top of the colour.
 */
private fun drawOval(
    scope: DrawScope,
    fill: Color,
    stroke: Color,
    strokeWidth: Float,
    left: Float,
    top: Float,
    right: Float,
    bottom: Float,
    canvasRect: (Rect) -> Rect,
) {
    // The rectangle is converted from body-map units to canvas space before drawing. Ovals take no
    // corner radius.
    val rect = canvasRect(Rect(left, top, right, bottom))
    scope.drawOval(color = fill, topLeft = rect.topLeft, size = rect.size, style = Fill)
    scope.drawOval(color = stroke, topLeft = rect.topLeft, size = rect.size, style = Stroke(width = strokeWidth))
}

/**
 * Maps a logged-credit total to a single heat colour.
 *
 * Uses a `sqrt` ramp so small totals still read clearly instead of vanishing into the
 * faintest swatch. A region with zero credits stays fully transparent.
 */
private fun heatColor(value: Double, maximumValue: Double, baseColor: Color): Color {
    // Clamping the divisor keeps a zero or negative maximum from dividing by zero. The result is
    // held to 0..1, so totals above the maximum show the strongest colour. For example, value 1
    // with maximum 4 gives 0.25.
    val fraction = (value / maximumValue.coerceAtLeast(0.0001)).coerceIn(0.0, 1.0)
    // Zero and negative totals return transparent instead of the faintest swatch, so regions with
    // no credits stay unpainted.
    if (fraction <= 0.0) return Color.Transparent
    // The square root lifts small fractions: 0.25 becomes 0.5, so a quarter of the maximum lands
    // halfway between the faint and strong ends.
    val eased = sqrt(fraction.toFloat()).coerceIn(0f, 1f)
    return lerp(
        Color(0xFFFFC8B8).copy(alpha = 0.22f),
        Color(0xFFC62828).copy(alpha = 0.68f),
        eased,
    )
}

/** Shows fractional credits (e.g. `2.5`), dropping a needless `.0` for whole values. */
fun formatMuscleCredits(value: Double): String =
    (if (value % 1.0 == 0.0) "%.0f" else "%.1f").format(Locale.US, value)

private fun setBodySideState(sideState: MutableState<BodyMapSide>, side: BodyMapSide) {
    sideState.value = side
}

private fun setMuscleGroupState(selectedMuscleState: MutableState<MuscleGroup?>, muscle: MuscleGroup) {
    selectedMuscleState.value = muscle
}

/**
 * This converts a body-map unit to canvas units. For example, 50 at scale 3 gives 150.
 */
private fun drawHumanSilhouetteX(scale: Float, value: Float): Float = value * scale

private fun drawHumanSilhouetteY(scale: Float, value: Float): Float = value * scale
