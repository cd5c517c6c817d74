package com.torvalia.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.R
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.MuscleGroup

/**
 * Region bounds live in a 100 x 180 body space. Drawing and hit testing scale each axis separately
 * to the canvas size.
 */
private const val BODY_WIDTH = 100f
private const val BODY_HEIGHT = 180f

/*
 * Interactive body map: keeps the front/back side, the selected muscle and the details dialog state,
 * and lays out the side chips, the body image with its tap overlay, the muscle list and the details panel.
 */
@Composable
fun InteractiveMuscleBodyMap(
    values: Map<MuscleGroup, Double>,
    value: Double,
    selectedDetail: (MuscleGroup, Double) -> String,
    group: MuscleGroup? = null,
    modifier: Modifier = Modifier,
    onMuscleSelected: (MuscleGroup) -> Unit = { _ -> },
    onExerciseSelected: (ExerciseType) -> Unit = {},
    label: String? = null,
) {
    var side by remember { mutableStateOf(BodyMapSide.FRONT) }
    var detailsOpen by remember { mutableStateOf(false) }
    var internalSelectedMuscle by remember { mutableStateOf<MuscleGroup?>(null) }
    var canvasSize by remember { mutableStateOf(IntSize.Zero) }
    val regions = remember(side) { bodyMapRegions(side) }
    // A muscle can own several regions, so distinct() keeps it to one chip. The chip list is keyed
    // by name, and duplicate keys are not allowed there.
    val muscles = remember(side) { regions.map { it.muscle }.distinct() }
    // A non-null group always wins for highlight, panel and dialog. Taps still update the internal
    // selection and fire onMuscleSelected.
    val activeGroup = group ?: internalSelectedMuscle
    // A muscle missing from values counts as 0.0.
    val activeValue = activeGroup?.let { values[it] ?: 0.0 } ?: 0.0
    val scheme = MaterialTheme.colorScheme
    val highlight = scheme.surfaceVariant
    val line = scheme.outlineVariant
    val accent = scheme.primary

    fun selectMuscle(muscle: MuscleGroup) {
        internalSelectedMuscle = muscle
        detailsOpen = true
        onMuscleSelected(muscle)
    }

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            BodySideChip(
                "جلو",
                side == BodyMapSide.FRONT,
                {
                    // Switching side drops the internal selection and closes the dialog. An
                    // external group is left as it is.
                    side = BodyMapSide.FRONT
                    internalSelectedMuscle = null
                    detailsOpen = false
                },
                Modifier.weight(1f),
            )
            BodySideChip(
                "پشت",
                side == BodyMapSide.BACK,
                {
                    side = BodyMapSide.BACK
                    internalSelectedMuscle = null
                    detailsOpen = false
                },
                Modifier.weight(1f),
            )
        }

        label?.let { title ->
            Text(title, color = scheme.onSurfaceVariant, fontSize = 12.sp, lineHeight = 18.sp)
        }

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.medium,
            color = scheme.primaryContainer.copy(alpha = 0.42f),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text("نقشه تعاملی عضلات", fontWeight = FontWeight.Bold, fontSize = 13.sp)
                    Text("هر ناحیه را لمس کنید تا پروفایل آموزشی باز شود.", color = scheme.onSurfaceVariant, fontSize = 11.sp)
                }
                Text("${muscles.size} ناحیه", color = scheme.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(430.dp)
                .semantics {
                    // label wins. Otherwise this reads as the side name plus the active muscle
                    // name, e.g. "FRONT" alone when nothing is selected.
                    contentDescription = label ?: listOfNotNull(side.name, activeGroup?.name).joinToString(" ")
                },
        ) {
            Image(
                painter = painterResource(
                    if (side == BodyMapSide.FRONT) {
                        R.drawable.gym4use_body_map_front
                    } else R.drawable.gym4use_body_map_back
                ),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )

            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .onSizeChanged { canvasSize = it }
                    .pointerInput(side, regions, canvasSize) {
                        detectTapGestures { point ->
                            if (canvasSize.width != 0 && canvasSize.height != 0) {
                                // Map the tap into body coordinates; later regions lie on top of earlier ones.
                                val scaled = Offset(
                                    point.x / canvasSize.width * BODY_WIDTH,
                                    point.y / canvasSize.height * BODY_HEIGHT,
                                )
                                val hit = regions.lastOrNull { region ->
                                    region.bounds.any { rect -> rect.contains(scaled) }
                                }?.muscle
                                // A tap outside every region changes nothing.
                                hit?.let { selectMuscle(it) }
                            }
                        }
                    },
            ) {
                val scaleX = size.width / BODY_WIDTH
                val scaleY = size.height / BODY_HEIGHT
                // share is this muscle's value over value, clamped to 0..1. A value of zero or
                // less gives 0 for every region.
                regions.forEach { region ->
                    val share = if (value > 0.0) {
                        ((values[region.muscle] ?: 0.0) / value).coerceIn(0.0, 1.0).toFloat()
                    } else 0f
                    val fill = if (region.muscle == activeGroup) accent else highlight
                    region.bounds.forEach { rect ->
                        val topLeft = Offset(rect.left * scaleX, rect.top * scaleY)
                        val rectSize = Size(rect.width * scaleX, rect.height * scaleY)
                        // Alpha runs from 0.2 to 0.8. For example, 30 against a value of 120 gives
                        // share 0.25 and alpha 0.35.
                        drawRect(fill.copy(alpha = 0.2f + 0.6f * share), topLeft, rectSize)
                        // The 1.dp outline is converted to pixels so it keeps the same on-screen
                        // width at any canvas scale.
                        drawRect(line, topLeft, rectSize, style = Stroke(width = 1.dp.toPx()))
                    }
                }
            }
        }

        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(muscles, key = { it.name }) { muscle ->
                val active = activeGroup == muscle
                Surface(
                    shape = MaterialTheme.shapes.large,
                    color = if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
                    contentColor = if (active) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier.clickable { selectMuscle(muscle) },
                ) {
                    Text(
                        muscle.title,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                        fontSize = 12.sp,
                        maxLines = 1,
                    )
                }
            }
        }

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.large,
            color = scheme.surfaceVariant.copy(alpha = 0.45f),
        ) {
            // The panel stays empty until a muscle is active.
            activeGroup?.let { selectedGroup ->
                Text(
                    selectedDetail(selectedGroup, activeValue),
                    modifier = Modifier.padding(12.dp),
                    fontSize = 12.sp,
                )
            }
        }
    }

    // The dialog needs both the open flag and an active muscle. Dismissing it only clears the
    // flag, so the selection stays highlighted.
    if (detailsOpen) {
        activeGroup?.let { selectedGroup ->
            MuscleDetailsDialog(
                selectedGroup,
                activeValue,
                selectedDetail(selectedGroup, activeValue),
                { detailsOpen = false },
                onExerciseSelected,
            )
        }
    }
}
