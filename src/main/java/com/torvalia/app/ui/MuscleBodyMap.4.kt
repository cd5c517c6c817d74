package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.model.MuscleGroup

@Composable
private fun MuscleDetailList(
    label: String,
    items: List<String>,
) {
    // The bold label always shows, even when items is empty.
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(label, fontWeight = FontWeight.Bold)
        items.forEach { item ->
            Text(
                text = "• $item",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                lineHeight = 18.sp,
            )
        }
    }
}

@Composable
private fun BodySideChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center) },
        modifier = modifier,
    )
}

// Region rectangles are given in a 100 x 180 body space and scaled to the canvas when drawn.
private fun bodyMapRegions(side: BodyMapSide): List<BodyMapRegion> {
    return when (side) {
        // Two-rectangle regions mirror each other around x = 50 (SHOULDERS spans 23–39 and 61–77),
        // and one-rectangle regions are centred on it.
        BodyMapSide.FRONT -> listOf(
            region(MuscleGroup.NECK, 45f, 26f, 55f, 36f),
            region(MuscleGroup.SHOULDERS, 23f, 34f, 39f, 48f, 61f, 34f, 77f, 48f),
            region(MuscleGroup.CHEST, 34f, 42f, 66f, 61f),
            region(MuscleGroup.BICEPS, 15f, 48f, 28f, 73f, 72f, 48f, 85f, 73f),
            region(MuscleGroup.BRACHIALIS, 25f, 56f, 29f, 70f, 71f, 56f, 75f, 70f),
            region(MuscleGroup.FOREARMS, 11f, 75f, 24f, 99f, 76f, 75f, 89f, 99f),
            region(MuscleGroup.CORE, 38f, 63f, 62f, 89f),
            region(MuscleGroup.OBLIQUES, 31f, 64f, 39f, 88f, 61f, 64f, 69f, 88f),
            region(MuscleGroup.RECTUS_ABDOMINIS, 42f, 64f, 58f, 89f),
            region(MuscleGroup.HIP_FLEXORS, 36f, 87f, 45f, 103f, 55f, 87f, 64f, 103f),
            region(MuscleGroup.QUADRICEPS, 37f, 96f, 49f, 138f, 51f, 96f, 63f, 138f),
            region(MuscleGroup.ADDUCTORS, 45f, 99f, 49f, 133f, 51f, 99f, 55f, 133f),
            region(MuscleGroup.CALVES, 37f, 141f, 49f, 169f, 51f, 141f, 63f, 169f),
            region(MuscleGroup.TIBIALIS_ANTERIOR, 41f, 145f, 46f, 169f, 54f, 145f, 59f, 169f),
        )
        BodyMapSide.BACK -> listOf(
            region(MuscleGroup.NECK, 45f, 26f, 55f, 36f),
            region(MuscleGroup.TRAPS, 39f, 35f, 61f, 48f),
            region(MuscleGroup.SHOULDERS, 23f, 34f, 39f, 48f, 61f, 34f, 77f, 48f),
            region(MuscleGroup.REAR_DELTS, 25f, 40f, 39f, 52f, 61f, 40f, 75f, 52f),
            region(MuscleGroup.ROTATOR_CUFF, 34f, 45f, 43f, 54f, 57f, 45f, 66f, 54f),
            region(MuscleGroup.TRICEPS, 15f, 48f, 28f, 73f, 72f, 48f, 85f, 73f),
            region(MuscleGroup.FOREARMS, 11f, 75f, 24f, 99f, 76f, 75f, 89f, 99f),
            region(MuscleGroup.UPPER_BACK, 34f, 42f, 66f, 59f),
            region(MuscleGroup.RHOMBOIDS, 43f, 47f, 57f, 62f),
            region(MuscleGroup.LATS, 30f, 57f, 46f, 82f, 54f, 57f, 70f, 82f),
            region(MuscleGroup.LOWER_BACK, 39f, 66f, 61f, 88f),
            region(MuscleGroup.GLUTES, 34f, 84f, 66f, 106f),
            region(MuscleGroup.GLUTE_MEDIUS, 34f, 85f, 49f, 96f, 51f, 85f, 66f, 96f),
            region(MuscleGroup.HAMSTRINGS, 37f, 105f, 49f, 140f, 51f, 105f, 63f, 140f),
            region(MuscleGroup.CALVES, 37f, 142f, 49f, 169f, 51f, 142f, 63f, 169f),
            region(MuscleGroup.SOLEUS, 41f, 148f, 48f, 169f, 52f, 148f, 59f, 169f),
        )
    }
}

// Every four coordinates (left, top, right, bottom) form one rectangle of the region.
private fun region(muscle: MuscleGroup, vararg coordinates: Float): BodyMapRegion {
    // Fails fast with IllegalStateException when the count is not a multiple of four; otherwise
    // chunked(4) would leave a short last chunk and the four-way destructuring below would throw.
    check(coordinates.size % 4 == 0)
    return BodyMapRegion(
        muscle,
        coordinates.toList().chunked(4).map { (left, top, right, bottom) ->
            Rect(left, top, right, bottom)
        }
    )
}

private fun DrawScope.drawBodyMap(
    side: BodyMapSide,
    values: Map<MuscleGroup, Double>,
    maximumValue: Double,
    selectedMuscle: MuscleGroup,
    regions: List<BodyMapRegion>,
    baseColor: Color,
    outlineColor: Color,
    selectedOutlineColor: Color
) {
    // Width and height are scaled separately, so a canvas not in the 100:180 ratio stretches the
    // body. A 300 x 540 canvas gives 3 per unit on both axes.
    val scaleX = size.width / 100f
    val scaleY = size.height / 180f
    // Regions are handed over in list order, so where rectangles overlap, such as RECTUS_ABDOMINIS
    // inside CORE, the later entry is drawn after the earlier one.
    regions.forEach { region ->
        drawMuscleRegion(
            side = side,
            region = region,
            scaleX = scaleX,
            scaleY = scaleY,
            color = heatColor(values[region.muscle] ?: 0.0, maximumValue, baseColor),
            outlineColor = if (region.muscle == selectedMuscle) {
                selectedOutlineColor
            } else {
                // Unselected outlines are dimmed to 28% alpha so the selected outline stands out.
                outlineColor.copy(alpha = 0.28f)
            },
            selected = region.muscle == selectedMuscle,
            canvasRect = { drawBodyMapCanvasRect(scaleX, scaleY, it) }
        )
    }
}

private fun drawBodyMapCanvasRect(
    scaleX: Float,
    scaleY: Float,
    rect: Rect
): Rect {
    // Each edge is multiplied by its axis scale. With scale 3, the neck rect (45, 26, 55, 36)
    // becomes (135, 78, 165, 108).
    return Rect(
        left = rect.left * scaleX,
        top = rect.top * scaleY,
        right = rect.right * scaleX,
        bottom = rect.bottom * scaleY
    )
}

private fun drawBodyMapBodyRect(
    scaleX: Float,
    scaleY: Float,
    left: Float,
    top: Float,
    right: Float,
    bottom: Float
): Rect {
    return drawBodyMapCanvasRect(scaleX, scaleY, Rect(left, top, right, bottom))
}

private fun DrawScope.drawHumanSilhouettePath(
    color: Color,
    strokeColor: Color,
    strokeWidth: Float,
    buildPath: Path.() -> Unit
) {
    val path = Path().apply(buildPath)
    // Fill is drawn before the stroke so the outline stays on top.
    drawPath(path = path, color = color)
    drawPath(
        path = path,
        color = strokeColor,
        style = Stroke(width = strokeWidth * 0.9f)
    )
}
