package com.torvalia.app.ui

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

// Fills and outlines a rounded muscle region; the corner rounding is scaled per axis.
private fun DrawScope.drawMuscleRegionRect(
    left: Float,
    top: Float,
    right: Float,
    bottom: Float,
    color: Color,
    scaleX: Float,
    scaleY: Float,
    transform: (Rect) -> Rect,
    rounding: Float = 5f,
    edgeColor: Color,
    edgeWidth: Float
) {
    // The transform maps design coordinates onto the canvas, but the corner rounding is scaled
    // separately by scaleX and scaleY. If the transform used different scales, the corners would
    // no longer match the rect's proportions.
    val rect = transform(
        Rect(left = left, top = top, right = right, bottom = bottom)
    )
    drawRoundRect(
        color = color,
        topLeft = rect.topLeft,
        size = rect.size,
        cornerRadius = CornerRadius(rounding * scaleX, rounding * scaleY)
    )
    // The outline is drawn after the fill so it stays visible. A Stroke is centred on the rect
    // edge, so half of edgeWidth spills outside the region.
    drawRoundRect(
        color = edgeColor,
        topLeft = rect.topLeft,
        size = rect.size,
        cornerRadius = CornerRadius(rounding * scaleX, rounding * scaleY),
        style = Stroke(width = edgeWidth)
    )
}

// Draws the body outline: head, neck, torso, both arms and both legs.
private fun DrawScope.drawHumanSilhouette(
    baseColor: Color,
    edgeColor: Color,
    scaleX: Float,
    scaleY: Float
) {
    // Every outline below uses this width. It follows scaleX only, so line thickness ignores
    // scaleY; for example, scaleX = 3 gives 2.7 px.
    val trunkStroke = 0.9f * scaleX
    // The radius uses scaleX alone, so the head stays a circle even when scaleX and scaleY differ.
    drawCircle(
        color = baseColor,
        radius = 9f * scaleX,
        center = Offset(x = drawHumanSilhouetteX(scaleX, 50f), y = drawHumanSilhouetteY(scaleY, 17f))
    )
    // The same circle is drawn again as a stroke after the fill, so the outline sits on top of the
    // fill.
    drawCircle(
        color = edgeColor,
        radius = 9f * scaleX,
        center = Offset(x = drawHumanSilhouetteX(scaleX, 50f), y = drawHumanSilhouetteY(scaleY, 17f)),
        style = Stroke(width = trunkStroke)
    )
    // The neck is drawn after the head, so it covers the head's lower outline. Its size goes
    // through the same coordinate helpers as its position.
    drawRoundRect(
        color = baseColor,
        topLeft = Offset(x = drawHumanSilhouetteX(scaleX, 44f), y = drawHumanSilhouetteY(scaleY, 25f)),
        size = Size(width = drawHumanSilhouetteX(scaleX, 12f), height = drawHumanSilhouetteY(scaleY, 12f)),
        cornerRadius = CornerRadius(4f * scaleX, 4f * scaleY)
    )
    drawRoundRect(
        color = edgeColor,
        topLeft = Offset(x = drawHumanSilhouetteX(scaleX, 44f), y = drawHumanSilhouetteY(scaleY, 25f)),
        size = Size(width = drawHumanSilhouetteX(scaleX, 12f), height = drawHumanSilhouetteY(scaleY, 12f)),
        cornerRadius = CornerRadius(4f * scaleX, 4f * scaleY),
        style = Stroke(width = trunkStroke)
    )
    // This is the torso, symmetric about x = 50: each right-hand point is the left-hand one
    // mirrored as 100 - x. The neck spans y 25 to 37 and the torso starts at y 34. Drawing the
    // torso later lets it cover the neck's lower edge.
    drawHumanSilhouettePath(baseColor, edgeColor, scaleX) {
        moveTo(x = drawHumanSilhouetteX(scaleX, 42f), y = drawHumanSilhouetteY(scaleY, 34f))
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 36f),
            y1 = drawHumanSilhouetteY(scaleY, 34f),
            x2 = drawHumanSilhouetteX(scaleX, 31f),
            y2 = drawHumanSilhouetteY(scaleY, 37f),
            x3 = drawHumanSilhouetteX(scaleX, 29f),
            y3 = drawHumanSilhouetteY(scaleY, 43f)
        )
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 27f),
            y1 = drawHumanSilhouetteY(scaleY, 51f),
            x2 = drawHumanSilhouetteX(scaleX, 29f),
            y2 = drawHumanSilhouetteY(scaleY, 70f),
            x3 = drawHumanSilhouetteX(scaleX, 33f),
            y3 = drawHumanSilhouetteY(scaleY, 88f)
        )
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 36f),
            y1 = drawHumanSilhouetteY(scaleY, 96f),
            x2 = drawHumanSilhouetteX(scaleX, 42f),
            y2 = drawHumanSilhouetteY(scaleY, 99f),
            x3 = drawHumanSilhouetteX(scaleX, 50f),
            y3 = drawHumanSilhouetteY(scaleY, 99f)
        )
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 58f),
            y1 = drawHumanSilhouetteY(scaleY, 99f),
            x2 = drawHumanSilhouetteX(scaleX, 64f),
            y2 = drawHumanSilhouetteY(scaleY, 96f),
            x3 = drawHumanSilhouetteX(scaleX, 67f),
            y3 = drawHumanSilhouetteY(scaleY, 88f)
        )
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 71f),
            y1 = drawHumanSilhouetteY(scaleY, 70f),
            x2 = drawHumanSilhouetteX(scaleX, 73f),
            y2 = drawHumanSilhouetteY(scaleY, 51f),
            x3 = drawHumanSilhouetteX(scaleX, 71f),
            y3 = drawHumanSilhouetteY(scaleY, 43f)
        )
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 69f),
            y1 = drawHumanSilhouetteY(scaleY, 37f),
            x2 = drawHumanSilhouetteX(scaleX, 64f),
            y2 = drawHumanSilhouetteY(scaleY, 34f),
            x3 = drawHumanSilhouetteX(scaleX, 58f),
            y3 = drawHumanSilhouetteY(scaleY, 34f)
        )
        close()
    }
    // This is the left arm. The right arm below is its mirror with x → 100 - x (30 → 70, 14 → 86),
    // so edit both together. Both arms are drawn after the torso, so they overlap its sides.
    drawHumanSilhouettePath(baseColor, edgeColor, scaleX) {
        moveTo(x = drawHumanSilhouetteX(scaleX, 30f), y = drawHumanSilhouetteY(scaleY, 39f))
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 25f),
            y1 = drawHumanSilhouetteY(scaleY, 42f),
            x2 = drawHumanSilhouetteX(scaleX, 24f),
            y2 = drawHumanSilhouetteY(scaleY, 54f),
            x3 = drawHumanSilhouetteX(scaleX, 22f),
            y3 = drawHumanSilhouetteY(scaleY, 65f)
        )
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 20f),
            y1 = drawHumanSilhouetteY(scaleY, 76f),
            x2 = drawHumanSilhouetteX(scaleX, 15f),
            y2 = drawHumanSilhouetteY(scaleY, 86f),
            x3 = drawHumanSilhouetteX(scaleX, 14f),
            y3 = drawHumanSilhouetteY(scaleY, 98f)
        )
        // This curve rounds off the hand: it dips to y 104 and turns back up the inner edge of the
        // arm.
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 14f),
            y1 = drawHumanSilhouetteY(scaleY, 102f),
            x2 = drawHumanSilhouetteX(scaleX, 18f),
            y2 = drawHumanSilhouetteY(scaleY, 104f),
            x3 = drawHumanSilhouetteX(scaleX, 21f),
            y3 = drawHumanSilhouetteY(scaleY, 100f)
        )
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 25f),
            y1 = drawHumanSilhouetteY(scaleY, 90f),
            x2 = drawHumanSilhouetteX(scaleX, 28f),
            y2 = drawHumanSilhouetteY(scaleY, 79f),
            x3 = drawHumanSilhouetteX(scaleX, 31f),
            y3 = drawHumanSilhouetteY(scaleY, 69f)
        )
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 34f),
            y1 = drawHumanSilhouetteY(scaleY, 56f),
            x2 = drawHumanSilhouetteX(scaleX, 35f),
            y2 = drawHumanSilhouetteY(scaleY, 46f),
            x3 = drawHumanSilhouetteX(scaleX, 34f),
            y3 = drawHumanSilhouetteY(scaleY, 41f)
        )
        close()
    }
    // This is the mirror of the left arm (x → 100 - x); keep the two in step.
    drawHumanSilhouettePath(baseColor, edgeColor, scaleX) {
        moveTo(x = drawHumanSilhouetteX(scaleX, 70f), y = drawHumanSilhouetteY(scaleY, 39f))
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 75f),
            y1 = drawHumanSilhouetteY(scaleY, 42f),
            x2 = drawHumanSilhouetteX(scaleX, 76f),
            y2 = drawHumanSilhouetteY(scaleY, 54f),
            x3 = drawHumanSilhouetteX(scaleX, 78f),
            y3 = drawHumanSilhouetteY(scaleY, 65f)
        )
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 80f),
            y1 = drawHumanSilhouetteY(scaleY, 76f),
            x2 = drawHumanSilhouetteX(scaleX, 85f),
            y2 = drawHumanSilhouetteY(scaleY, 86f),
            x3 = drawHumanSilhouetteX(scaleX, 86f),
            y3 = drawHumanSilhouetteY(scaleY, 98f)
        )
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 86f),
            y1 = drawHumanSilhouetteY(scaleY, 102f),
            x2 = drawHumanSilhouetteX(scaleX, 82f),
            y2 = drawHumanSilhouetteY(scaleY, 104f),
            x3 = drawHumanSilhouetteX(scaleX, 79f),
            y3 = drawHumanSilhouetteY(scaleY, 100f)
        )
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 75f),
            y1 = drawHumanSilhouetteY(scaleY, 90f),
            x2 = drawHumanSilhouetteX(scaleX, 72f),
            y2 = drawHumanSilhouetteY(scaleY, 79f),
            x3 = drawHumanSilhouetteX(scaleX, 69f),
            y3 = drawHumanSilhouetteY(scaleY, 69f)
        )
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 66f),
            y1 = drawHumanSilhouetteY(scaleY, 56f),
            x2 = drawHumanSilhouetteX(scaleX, 65f),
            y2 = drawHumanSilhouetteY(scaleY, 46f),
            x3 = drawHumanSilhouetteX(scaleX, 66f),
            y3 = drawHumanSilhouetteY(scaleY, 41f)
        )
        close()
    }
    // The left leg starts at y 89, above the torso bottom at y 99. Because it is drawn after the
    // torso, it covers the torso's lower curve.
    drawHumanSilhouettePath(baseColor, edgeColor, scaleX) {
        moveTo(x = drawHumanSilhouetteX(scaleX, 36f), y = drawHumanSilhouetteY(scaleY, 89f))
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 35f),
            y1 = drawHumanSilhouetteY(scaleY, 103f),
            x2 = drawHumanSilhouetteX(scaleX, 34f),
            y2 = drawHumanSilhouetteY(scaleY, 116f),
            x3 = drawHumanSilhouetteX(scaleX, 35f),
            y3 = drawHumanSilhouetteY(scaleY, 130f)
        )
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 35f),
            y1 = drawHumanSilhouetteY(scaleY, 144f),
            x2 = drawHumanSilhouetteX(scaleX, 32f),
            y2 = drawHumanSilhouetteY(scaleY, 158f),
            x3 = drawHumanSilhouetteX(scaleX, 32f),
            y3 = drawHumanSilhouetteY(scaleY, 171f)
        )
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 32f),
            y1 = drawHumanSilhouetteY(scaleY, 175f),
            x2 = drawHumanSilhouetteX(scaleX, 38f),
            y2 = drawHumanSilhouetteY(scaleY, 176f),
            x3 = drawHumanSilhouetteX(scaleX, 42f),
            y3 = drawHumanSilhouetteY(scaleY, 172f)
        )
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 45f),
            y1 = drawHumanSilhouetteY(scaleY, 157f),
            x2 = drawHumanSilhouetteX(scaleX, 49f),
            y2 = drawHumanSilhouetteY(scaleY, 141f),
            x3 = drawHumanSilhouetteX(scaleX, 50f),
            y3 = drawHumanSilhouetteY(scaleY, 129f)
        )
        // The inner edge runs straight up x = 50 from y 129 to 94. The two legs therefore share
        // the centre line with no gap, and close() returns to the hip at x 36.
        lineTo(x = drawHumanSilhouetteX(scaleX, 50f), y = drawHumanSilhouetteY(scaleY, 94f))
        close()
    }
    // This is the mirror of the left leg (x → 100 - x, 36 → 64, 32 → 68). Its inner edge lies on
    // the same x = 50 line, so change both legs together.
    drawHumanSilhouettePath(baseColor, edgeColor, scaleX) {
        moveTo(x = drawHumanSilhouetteX(scaleX, 64f), y = drawHumanSilhouetteY(scaleY, 89f))
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 65f),
            y1 = drawHumanSilhouetteY(scaleY, 103f),
            x2 = drawHumanSilhouetteX(scaleX, 66f),
            y2 = drawHumanSilhouetteY(scaleY, 116f),
            x3 = drawHumanSilhouetteX(scaleX, 65f),
            y3 = drawHumanSilhouetteY(scaleY, 130f)
        )
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 65f),
            y1 = drawHumanSilhouetteY(scaleY, 144f),
            x2 = drawHumanSilhouetteX(scaleX, 68f),
            y2 = drawHumanSilhouetteY(scaleY, 158f),
            x3 = drawHumanSilhouetteX(scaleX, 68f),
            y3 = drawHumanSilhouetteY(scaleY, 171f)
        )
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 68f),
            y1 = drawHumanSilhouetteY(scaleY, 175f),
            x2 = drawHumanSilhouetteX(scaleX, 62f),
            y2 = drawHumanSilhouetteY(scaleY, 176f),
            x3 = drawHumanSilhouetteX(scaleX, 58f),
            y3 = drawHumanSilhouetteY(scaleY, 172f)
        )
        cubicTo(
            x1 = drawHumanSilhouetteX(scaleX, 55f),
            y1 = drawHumanSilhouetteY(scaleY, 157f),
            x2 = drawHumanSilhouetteX(scaleX, 51f),
            y2 = drawHumanSilhouetteY(scaleY, 141f),
            x3 = drawHumanSilhouetteX(scaleX, 50f),
            y3 = drawHumanSilhouetteY(scaleY, 129f)
        )
        lineTo(x = drawHumanSilhouetteX(scaleX, 50f), y = drawHumanSilhouetteY(scaleY, 94f))
        close()
    }
}
