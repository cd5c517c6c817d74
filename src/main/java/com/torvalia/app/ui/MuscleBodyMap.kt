/*
 * Renders a tappable front/back body map whose muscle regions are tinted by per-muscle values,
 * plus a Material dialog that describes one muscle with catalog data and related exercises. Region
 * geometry lives in a 100 by 180 body space. bodyMapRegions lists the rectangles for each side,
 * taps are scaled back into that space and matched against them, and drawing scales them out to
 * the canvas. InteractiveMuscleBodyMap owns the side, selection, dialog and canvas-size state, and
 * its Canvas overlay, chip row and detail panel all read the same activeGroup. A second drawing
 * path, drawBodyMap with drawMuscleRegion, paints fixed rounded rectangles and ovals tinted by
 * heatColor's square-root ramp.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.model.MuscleGroup
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.remember
import com.torvalia.app.model.ExerciseCatalog
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.MuscleDetailsCatalog
import com.torvalia.app.model.MuscleHierarchyCatalog
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.ui.Alignment
import com.torvalia.app.model.ExerciseEquipmentCatalog
import com.torvalia.app.model.MuscleDetails
import com.torvalia.app.model.MuscleHierarchyNode
import androidx.compose.material3.FilterChip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.drawscope.Fill
import java.util.Locale
import kotlin.math.sqrt
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntSize
import com.torvalia.app.R

/**
 * Selects a muscle by writing the selection state first and then notifying the caller, so a
 * listener that reads the state sees the new group. The selection lock is raised last.
 * resetMapSelection below releases it again.
 */
private fun selectMuscle(onMuscleSelected: (MuscleGroup?) -> Unit, setSelectedGroup: (MuscleGroup?) -> Unit, setSelectionLocked: (Boolean) -> Unit, group: MuscleGroup) {
    setSelectedGroup(group)
    onMuscleSelected(group)
    setSelectionLocked(true)
}

// Switches the visible side and clears the current muscle selection.
private fun resetMapSelection(
    onMuscleSelected: (MuscleGroup?) -> Unit,
    setSelectedSide: (BodyMapSide) -> Unit,
    side: BodyMapSide,
    setSelectedGroup: (MuscleGroup?) -> Unit,
    setSelectionLocked: (Boolean) -> Unit
) {
    // The side is written before the selection is cleared. The callback receives null, and the
    // lock is released last, which mirrors the order used in selectMuscle.
    setSelectedSide(side)
    setSelectedGroup(null)
    onMuscleSelected(null)
    setSelectionLocked(false)
}

/**
 * Thin wrapper that fixes the side argument of resetMapSelection to FRONT. resetToBack below does
 * the same for BACK and passes every other argument through unchanged.
 */
private fun resetToFront(onMuscleSelected: (MuscleGroup?) -> Unit, setSelectedSide: (BodyMapSide) -> Unit, setSelectedGroup: (MuscleGroup?) -> Unit, setSelectionLocked: (Boolean) -> Unit) {
    resetMapSelection(onMuscleSelected, setSelectedSide, BodyMapSide.FRONT, setSelectedGroup, setSelectionLocked)
}

private fun resetToBack(onMuscleSelected: (MuscleGroup?) -> Unit, setSelectedSide: (BodyMapSide) -> Unit, setSelectedGroup: (MuscleGroup?) -> Unit, setSelectionLocked: (Boolean) -> Unit) {
    resetMapSelection(onMuscleSelected, setSelectedSide, BodyMapSide.BACK, setSelectedGroup, setSelectionLocked)
}

/**
 * Builds one accessibility sentence for the map. It starts with the side's label, adds emptyText
 * when given, and ends with a fixed sentence naming the selected group or, when nothing is
 * selected, a fixed tap prompt. The text is assigned to contentDescription, replacing any earlier
 * value on this receiver.
 */
private fun describeMap(
    semantics: SemanticsPropertyReceiver,
    emptyText: String?,
    selectedSide: BodyMapSide,
    selectedGroup: MuscleGroup?
) {
    semantics.contentDescription = buildString {
        append("نقشه عضلات ${selectedSide.label}. ")
        // A null emptyText adds nothing, not even the separating space, so the selection sentence
        // follows the side sentence directly.
        emptyText?.let { append(it).append(' ') }
        append(
            selectedGroup?.let {
                "عضله انتخاب\u200cشده ${it.label}. مشخصات کامل باز شده است."
            } ?: "برای بازشدن مشخصات کامل، روی یک عضله لمس کنید."
        )
    }
}

/**
 * Adapter that lets a Canvas draw lambda call drawBodyMap with the region list for the chosen
 * side. The regions are rebuilt from bodyMapRegions on every call rather than cached. recentGroups
 * is accepted here but is not forwarded to drawBodyMap.
 */
private fun drawCanvas(
    mapWeights: Map<MuscleGroup, Double>,
    maxMapLoad: Double,
    selectedGroup: MuscleGroup?,
    recentGroups: List<MuscleGroup>,
    baseColor: Color,
    selectedColor: Color,
    recentColor: Color,
    selectedSide: BodyMapSide,
    canvas: DrawScope
) {
    canvas.drawBodyMap(
        selectedSide,
        mapWeights,
        maxMapLoad,
        selectedGroup,
        bodyMapRegions(selectedSide),
        baseColor,
        selectedColor,
        recentColor
    )
}

/**
 * Two-line panel for the current selection: a bold heading and a smaller explanatory line. With no
 * selection, both lines show fixed placeholder text.
 */
@Composable
private fun BodyMapDetails(selectedGroup: MuscleGroup?, muscleDetail: (MuscleGroup, Double) -> String?, maxMapLoad: Double) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        Text(
            selectedGroup?.label ?: "یک عضله را انتخاب کنید",
            fontWeight = FontWeight.Black
        )
        // The second argument passed to muscleDetail is maxMapLoad. If muscleDetail returns null
        // for a selected group, the same placeholder used for no selection is shown instead.
        Text(
            selectedGroup?.let { muscleDetail(it, maxMapLoad) }
                ?: "روی نقشه یا نام یک عضله لمس کنید تا جزئیات آن را ببینید.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            lineHeight = 18.sp
        )
    }
}

/**
 * Shows a dialog describing one muscle. mapSummary and mapValue are passed through to the content
 * as its map label and credit count. onSelect is forwarded to the exercise rows and defaults to a
 * no-op. Choosing an exercise does not dismiss the dialog; only the confirm button or an outside
 * dismiss calls onDismiss.
 */
@Composable
fun MuscleDetailsDialog(
    muscle: MuscleGroup,
    mapValue: Double,
    mapSummary: String,
    onDismiss: () -> Unit,
    onSelect: (ExerciseType) -> Unit = {},
) {
    // The three catalog lookups are keyed on muscle, so they run once per muscle and are reused
    // across recompositions of the same dialog.
    val details = remember(muscle) { MuscleDetailsCatalog.details(muscle) }
    val exercises = remember(muscle) { ExerciseCatalog.exercisesForMuscle(muscle) }
    val muscles = remember(muscle) { MuscleHierarchyCatalog.musclesForBroadGroup(muscle) }

    // Both the confirm button and a dismiss request route to the same onDismiss, so the caller
    // controls closing through one callback.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Entendi") }
        },
        title = {
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(details.muscle.label, fontWeight = FontWeight.Black)
                Text(
                    "${details.englishName} · ${details.region}",
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
        text = {
            MuscleDetailsDialogContent(
                details = details,
                subMuscles = muscles,
                relatedExercises = exercises,
                mapLabel = mapSummary,
                credits = mapValue,
                onExerciseClick = onSelect,
            )
        },
    )
}

// Content of the muscle details dialog, laid out as a scrollable column of sections.
@Composable
private fun MuscleDetailsDialogContent(
    details: MuscleDetails,
    subMuscles: List<MuscleHierarchyNode>,
    relatedExercises: List<ExerciseType>,
    mapLabel: String,
    credits: Double,
    onExerciseClick: (ExerciseType) -> Unit
) {
    // heightIn caps the column at 560dp so that verticalScroll has a bounded height to scroll
    // within inside the dialog. Without the cap, long content would grow the dialog instead of
    // scrolling.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 560.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(details.overview, lineHeight = 20.sp)

        // The heading, explanation and cards for sub-muscles appear only when the hierarchy lookup
        // returned at least one node. An empty list hides the whole section.
        if (subMuscles.isNotEmpty()) {
            Text(
                text = "زیرگروه‌های آناتومیک",
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "این ناحیه در ساختار آموزشی برنامه به اجزای زیر تقسیم شده است.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                lineHeight = 18.sp
            )
            subMuscles.forEach { node ->
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.small,
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
                ) {
                    Column(
                        modifier = Modifier.padding(10.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        Text(
                            text = node.label,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            text = "${node.englishName} · ${node.latinName}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 11.sp
                        )
                    }
                }
            }
        }

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.55f)
        ) {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = "در این نقشه",
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = mapLabel,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
                // The credit line is hidden for zero or negative values. Example: credits 2.5
                // renders as "2.5" through formatMuscleCredits, and 3.0 renders as "3".
                if (credits > 0.0) {
                    Text(
                        text = "${formatMuscleCredits(credits)} اعتبار نمایش‌داده‌شده",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 12.sp
                    )
                }
            }
        }

        // Each MuscleDetailList prints its heading even when its list is empty, so these four
        // headings always appear in this order.
        MuscleDetailList("کارکردهای اصلی", details.primaryFunctions)
        MuscleDetailList("الگوهای حرکتی", details.movementPatterns)
        MuscleDetailList("نکات اجرای بهتر", details.coachingCues)
        MuscleDetailList("خطاهای رایج", details.commonErrors)

        Text(
            text = "حرکت‌های مرتبط",
            fontWeight = FontWeight.Bold
        )
        // With no related exercises, a single fixed message replaces the row list. The section
        // heading above is still shown.
        if (relatedExercises.isEmpty()) {
            Text(
                text = "برای این ناحیه هنوز حرکت نگاشت‌شده‌ای در کاتالوگ نیست.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )
        } else {
            relatedExercises.forEach { exercise ->
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.small,
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(2.dp)
                        ) {
                            Text(
                                text = exercise.title,
                                fontWeight = FontWeight.SemiBold
                            )
                            Text(
                                text = "وسیله: ${ExerciseEquipmentCatalog.label(exercise)}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 12.sp
                            )
                        }
                        // The click lambda is remembered, keyed on the callback and the exercise's
                        // ordinal. This keeps the same lambda instance across recompositions until
                        // either key changes, so each row calls onExerciseClick with its own
                        // exercise.
                        ExerciseDetailsButton(
                            exerciseTitle = exercise.title,
                            onClick = remember(onExerciseClick, exercise.ordinal) {
                                { onExerciseClick(exercise) }
                            }
                        )
                    }
                }
            }
        }

        Text(
            text = "بازیابی و ایمنی",
            fontWeight = FontWeight.Bold
        )
        Text(
            text = details.recoveryNote,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            lineHeight = 18.sp
        )
        // Fixed disclaimer drawn in the theme's error colour so it stands apart from the muted
        // surrounding text.
        Text(
            text = "این اطلاعات آموزشی عمومی است و فعال‌سازی واقعی عضله، ریکاوری یا خطر آسیب را اندازه‌گیری نمی‌کند. در درد تیز، بی‌حسی، تورم یا درد ماندگار تمرین را متوقف کنید و از متخصص کمک بگیرید.",
            color = MaterialTheme.colorScheme.error,
            fontSize = 11.sp,
            lineHeight = 17.sp
        )
    }
}

/**
 * Renders a bold heading followed by one bullet-prefixed line per item, spaced 4dp apart. An empty
 * list yields the heading alone.
 */
@Composable
private fun MuscleDetailList(
    label: String,
    items: List<String>,
) {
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

/**
 * FilterChip whose label fills the chip width and is centred. modifier has no default, so callers
 * must pass one, such as a Row weight that gives both side chips equal width.
 */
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
    // List order matters twice. Regions are painted in list order, so later ones cover earlier
    // ones. Tap hit-testing picks the last region containing the point. Example on the front: the
    // point (50, 70) lies in both CORE (38–62, 63–89) and RECTUS_ABDOMINIS (42–58, 64–89), and the
    // later RECTUS_ABDOMINIS wins.
    return when (side) {
        // Paired muscles use two rectangles, one per side of the body, placed around x = 50.
        // Example: BICEPS spans 15–28 and 72–85 horizontally, both from y 48 to 73.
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
        // NECK, SHOULDERS and FOREARMS reuse the front rectangles, and CALVES starts at y 142
        // instead of 141. Example back hit: (50, 50) lies in UPPER_BACK and RHOMBOIDS, and
        // RHOMBOIDS, listed later, is chosen.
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
    // A coordinate count that is not a multiple of four throws IllegalStateException when the
    // region list is built, rather than silently dropping trailing numbers.
    check(coordinates.size % 4 == 0)
    // chunked(4) splits the coordinates into groups of left, top, right, bottom. Example:
    // SHOULDERS on the front, with eight numbers, becomes two rectangles: (23, 34, 39, 48) and
    // (61, 34, 77, 48).
    return BodyMapRegion(
        muscle,
        coordinates.toList().chunked(4).map { (left, top, right, bottom) ->
            Rect(left, top, right, bottom)
        }
    )
}

/**
 * For each region, computes a heat fill from the region's value against maximumValue and an
 * outline colour, then delegates the shapes to drawMuscleRegion. A muscle missing from values
 * counts as 0.0 and ends up transparent. baseColor is passed to heatColor, which does not use it.
 */
private fun DrawScope.drawBodyMap(
    side: BodyMapSide,
    values: Map<MuscleGroup, Double>,
    maximumValue: Double,
    selectedMuscle: MuscleGroup?,
    regions: List<BodyMapRegion>,
    baseColor: Color,
    outlineColor: Color,
    selectedOutlineColor: Color
) {
    // The 100 and 180 divisors must match the body space used by bodyMapRegions and
    // BODY_WIDTH/BODY_HEIGHT. Example: a 300 by 540 px canvas gives a scale of 3 on both axes.
    val scaleX = size.width / 100f
    val scaleY = size.height / 180f
    regions.forEach { region ->
        drawMuscleRegion(
            side = side,
            region = region,
            scaleX = scaleX,
            scaleY = scaleY,
            fill = heatColor(values[region.muscle] ?: 0.0, maximumValue, baseColor),
            stroke = if (region.muscle == selectedMuscle) {
                // The selected region gets the full selected outline colour. Every other region
                // gets outlineColor at alpha 0.28. drawMuscleRegion also widens the selected
                // stroke.
                selectedOutlineColor
            } else {
                outlineColor.copy(alpha = 0.28f)
            },
            selected = region.muscle == selectedMuscle,
            canvasRect = { drawBodyMapCanvasRect(scaleX, scaleY, it) }
        )
    }
}

/**
 * Converts body units to canvas pixels by multiplying each edge by its axis scale. Example: NECK
 * (45, 26, 55, 36) at scale 2 becomes (90, 52, 110, 72).
 */
private fun drawBodyMapCanvasRect(
    scaleX: Float,
    scaleY: Float,
    rect: Rect
): Rect {
    return Rect(
        left = rect.left * scaleX,
        top = rect.top * scaleY,
        right = rect.right * scaleX,
        bottom = rect.bottom * scaleY
    )
}

/**
 * Convenience form of drawBodyMapCanvasRect that takes the four edges directly and returns the
 * scaled Rect.
 */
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

/**
 * Builds the path once, fills it, then strokes the same path in strokeColor at 0.9 times
 * strokeWidth. The stroke is drawn second so the outline sits on top of the fill.
 */
private fun DrawScope.drawHumanSilhouettePath(
    color: Color,
    strokeColor: Color,
    strokeWidth: Float,
    buildPath: Path.() -> Unit
) {
    val path = Path().apply(buildPath)
    drawPath(path = path, color = color)
    drawPath(
        path = path,
        color = strokeColor,
        style = Stroke(width = strokeWidth * 0.9f)
    )
}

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
    // The rectangle is given in body units and only becomes pixels through transform, so the same
    // call works for any canvas size.
    val rect = transform(
        Rect(left = left, top = top, right = right, bottom = bottom)
    )
    // Fill first, outline second with the same geometry, so the edge stays visible above the fill.
    // Example: rounding 5 at scales 3 and 2 gives corner radii of 15 px across and 10 px down.
    drawRoundRect(
        color = color,
        topLeft = rect.topLeft,
        size = rect.size,
        cornerRadius = CornerRadius(rounding * scaleX, rounding * scaleY)
    )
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
    // The silhouette paths receive scaleX as their strokeWidth, and drawHumanSilhouettePath
    // multiplies it by 0.9. Their outlines therefore match this trunk stroke.
    val trunkStroke = 0.9f * scaleX
    // The head radius scales by scaleX only, so it stays a circle while its centre at (50, 17)
    // scales per axis. Fill and outline are drawn as two separate calls.
    drawCircle(
        color = baseColor,
        radius = 9f * scaleX,
        center = Offset(x = drawHumanSilhouetteX(scaleX, 50f), y = drawHumanSilhouetteY(scaleY, 17f))
    )
    drawCircle(
        color = edgeColor,
        radius = 9f * scaleX,
        center = Offset(x = drawHumanSilhouetteX(scaleX, 50f), y = drawHumanSilhouetteY(scaleY, 17f)),
        style = Stroke(width = trunkStroke)
    )
    // The neck is a 12 by 12 unit rounded block starting at (44, 25). The coordinate helpers are
    // reused for its size because they are plain multiplications.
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
    // The torso is a closed outline of six cubic curves. It starts at (42, 34), runs down the left
    // side to the hip at y 99 and centre x 50, then climbs the right side back to (58, 34).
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
    // Left arm outline from the shoulder at (30, 39) down to the hand near y 104 and back up. The
    // next path is its mirror image, with every x replaced by 100 − x.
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
    // Left leg from the hip at (36, 89) to the foot near y 176, then up the inner edge to x 50.
    // The next path mirrors it around x = 50.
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
        // A straight segment up the centre line from y 129 to 94 closes the inner edge, so the two
        // legs meet along x = 50.
        lineTo(x = drawHumanSilhouetteX(scaleX, 50f), y = drawHumanSilhouetteY(scaleY, 94f))
        close()
    }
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
    // The selected region's stroke is about three times wider (2.5 vs 0.8 body units across) so it
    // reads clearly at any scale.
    val strokeWidth = if (selected) 2.5f * scaleX else 0.8f * scaleX
    when (side) {
        // These shapes are fixed here, separately from bodyMapRegions: each muscle listed there
        // for a side has its own case, and changing a rectangle there does not move its drawn
        // shape. Only a muscle without a case here falls to else, which draws its bounds with the
        // default rounding of 5.
        BodyMapSide.FRONT -> when (region.muscle) {
            MuscleGroup.SHOULDERS -> {
                drawOval(this, fill, stroke, strokeWidth, 23f, 35f, 39f, 48f, canvasRect)
                drawOval(this, fill, stroke, strokeWidth, 61f, 35f, 77f, 48f, canvasRect)
            }
            MuscleGroup.CHEST -> {
                // The chest is drawn as two halves meeting at x = 50, ending at y 60, while its
                // region rectangle is one block down to y 61.
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 34f, 42f, 50f, 60f, 7f, canvasRect)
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
        // Back-side cases run in the same way. Which of two overlapping shapes shows is decided by
        // the region list order, not by the order of these cases.
        BodyMapSide.BACK -> when (region.muscle) {
            MuscleGroup.NECK -> drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 45f, 26f, 55f, 36f, 4f, canvasRect)
            MuscleGroup.TRAPS -> drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 39f, 35f, 61f, 48f, 6f, canvasRect)
            MuscleGroup.ROTATOR_CUFF -> {
                drawOval(this, fill, stroke, strokeWidth, 34f, 45f, 43f, 54f, canvasRect)
                drawOval(this, fill, stroke, strokeWidth, 57f, 45f, 66f, 54f, canvasRect)
            }
            // This rectangle covers the same area as the ROTATOR_CUFF ovals and RHOMBOIDS, so
            // whichever region is painted later covers the others.
            MuscleGroup.UPPER_BACK -> drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 34f, 42f, 66f, 59f, 7f, canvasRect)
            MuscleGroup.SHOULDERS -> {
                drawOval(this, fill, stroke, strokeWidth, 23f, 35f, 39f, 48f, canvasRect)
                drawOval(this, fill, stroke, strokeWidth, 61f, 35f, 77f, 48f, canvasRect)
            }
            MuscleGroup.REAR_DELTS -> {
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
            MuscleGroup.LATS -> {
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 30f, 57f, 46f, 82f, 7f, canvasRect)
                drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 54f, 57f, 70f, 82f, 7f, canvasRect)
            }
            MuscleGroup.LOWER_BACK -> drawRect(this, fill, scaleX, scaleY, stroke, strokeWidth, 39f, 66f, 61f, 88f, 6f, canvasRect)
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
            MuscleGroup.SOLEUS -> {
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
 * Because the first argument is a DrawScope, calls such as drawRect(this, …) inside
 * drawMuscleRegion resolve to this helper rather than to DrawScope's own drawRect. It reorders the
 * arguments for drawMuscleRegionRect and supplies the default rounding of 5.
 */
private fun drawRect(
    scope: DrawScope,
    fill: Color,
    scaleX: Float,
    scaleY: Float,
    stroke: Color,
    strokeWidth: Float,
    left: Float,
    top: Float,
    right: Float,
    bottom: Float,
    rounding: Float = 5f,
    canvasRect: (Rect) -> Rect,
) = scope.drawMuscleRegionRect(left, top, right, bottom, fill, scaleX, scaleY, canvasRect, rounding, stroke, strokeWidth)

/**
 * Scales the body-unit bounds through canvasRect, then fills the oval and strokes its outline on
 * top.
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
    // maximumValue is floored at 0.0001 to avoid dividing by zero or a negative, and the ratio is
    // clamped to 0–1. Example: value 1 with maximum 4 gives 0.25, and a value above the maximum
    // gives 1.
    val fraction = (value / maximumValue.coerceAtLeast(0.0001)).coerceIn(0.0, 1.0)
    // Zero or negative values stop here, so untrained regions draw no fill at all.
    if (fraction <= 0.0) return Color.Transparent
    // Square root lifts small fractions. Example: 0.25 becomes 0.5, so the colour lands midway
    // between the two end colours, with alpha going from 0.22 towards 0.68.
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

/**
 * Writes the side into the given state holder, which triggers recomposition of its readers.
 */
private fun setBodySideState(sideState: MutableState<BodyMapSide>, side: BodyMapSide) {
    sideState.value = side
}

/**
 * Writes a non-null muscle into the selection holder. Clearing it has to be done directly on the
 * state.
 */
private fun setMuscleGroupState(selectedMuscleState: MutableState<MuscleGroup?>, muscle: MuscleGroup) {
    selectedMuscleState.value = muscle
}

/**
 * Both axis helpers just multiply a body-unit value by its scale. They are kept separate so each
 * call shows which axis it belongs to.
 */
private fun drawHumanSilhouetteX(scale: Float, value: Float): Float = value * scale

private fun drawHumanSilhouetteY(scale: Float, value: Float): Float = value * scale

/**
 * Body-space size used by the interactive map for tap scaling and drawing. It matches the literals
 * 100f and 180f in drawBodyMap and the coordinates in bodyMapRegions, so all of them must change
 * together.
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
    // Local UI state: the visible side, whether the dialog is open, the last tapped muscle, and
    // the canvas pixel size recorded for tap scaling. The canvas size starts at zero until the
    // first layout.
    var side by remember { mutableStateOf(BodyMapSide.FRONT) }
    var detailsOpen by remember { mutableStateOf(false) }
    var internalSelectedMuscle by remember { mutableStateOf<MuscleGroup?>(null) }
    var canvasSize by remember { mutableStateOf(IntSize.Zero) }
    // Regions and the chip list are rebuilt only when the side changes. distinct keeps each muscle
    // once, which the LazyRow needs because it keys items by name. The front list yields 14
    // muscles and the back list 16.
    val regions = remember(side) { bodyMapRegions(side) }
    val muscles = remember(side) { regions.map { it.muscle }.distinct() }
    // A non-null group from the caller overrides any tapped muscle. Taps still record
    // internalSelectedMuscle and open the dialog, but the highlight, panel and dialog show group.
    val activeGroup = group ?: internalSelectedMuscle
    // A selected muscle missing from values counts as 0.0, as does having no selection at all.
    val activeValue = activeGroup?.let { values[it] ?: 0.0 } ?: 0.0
    val scheme = MaterialTheme.colorScheme
    val highlight = scheme.surfaceVariant
    val line = scheme.outlineVariant
    val accent = scheme.primary

    // Records the muscle, opens the dialog and then notifies the caller. Both taps on the canvas
    // and chip clicks go through here.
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
            // Switching side clears the internal selection and closes the dialog. onMuscleSelected
            // is not called, and a caller-supplied group stays active.
            BodySideChip(
                "جلو",
                side == BodyMapSide.FRONT,
                {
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
                // Shows the number of distinct muscles for the current side: 14 on the front, 16
                // on the back.
                Text("${muscles.size} ناحیه", color = scheme.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(430.dp)
                .semantics {
                    // A non-null label replaces the generated description. Otherwise it is the
                    // side's name followed by the active muscle's name, if any, separated by a
                    // space.
                    contentDescription = label ?: listOfNotNull(side.name, activeGroup?.name).joinToString(" ")
                },
        ) {
            // The drawable is chosen by side, and ContentScale.Fit keeps its aspect ratio. The
            // Canvas above it is drawn over the whole box.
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

            // pointerInput is keyed on side, regions and canvasSize, so the tap detector restarts
            // with fresh values whenever any of them changes. Without those keys, the detector
            // would keep the regions and size from its first start.
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .onSizeChanged { canvasSize = it }
                    .pointerInput(side, regions, canvasSize) {
                        // Taps before the first size measurement are ignored, which avoids
                        // dividing by a zero width or height.
                        detectTapGestures { point ->
                            if (canvasSize.width != 0 && canvasSize.height != 0) {
                                // Map the tap into body coordinates; later regions lie on top of earlier ones.
                                val scaled = Offset(
                                    point.x / canvasSize.width * BODY_WIDTH,
                                    point.y / canvasSize.height * BODY_HEIGHT,
                                )
                                // Example: on a 400 by 720 px canvas, a tap at (200, 280) scales
                                // to (50, 70). On the front, that point lies in CORE and
                                // RECTUS_ABDOMINIS, and the later RECTUS_ABDOMINIS is selected. A
                                // miss leaves the selection unchanged.
                                val hit = regions.lastOrNull { region ->
                                    region.bounds.any { rect -> rect.contains(scaled) }
                                }?.muscle
                                hit?.let { selectMuscle(it) }
                            }
                        }
                    },
            ) {
                // Uses the same body-to-canvas scale as the tap handler, so drawn rectangles and
                // hit areas line up.
                val scaleX = size.width / BODY_WIDTH
                val scaleY = size.height / BODY_HEIGHT
                // value acts as the reference maximum. The share is linear and clamped to 0–1, and
                // is 0 when value is zero or negative. Example: value 10 and a muscle at 5 give a
                // share of 0.5.
                regions.forEach { region ->
                    val share = if (value > 0.0) {
                        ((values[region.muscle] ?: 0.0) / value).coerceIn(0.0, 1.0).toFloat()
                    } else 0f
                    // The active muscle is tinted with the primary colour and every other region
                    // with surfaceVariant. Both use the same share-based alpha.
                    val fill = if (region.muscle == activeGroup) accent else highlight
                    region.bounds.forEach { rect ->
                        val topLeft = Offset(rect.left * scaleX, rect.top * scaleY)
                        val rectSize = Size(rect.width * scaleX, rect.height * scaleY)
                        // Alpha runs from 0.2 at zero share to 0.8 at full share. Example: a share
                        // of 0.5 gives alpha 0.5. Each rectangle then gets a 1dp outline on top.
                        drawRect(fill.copy(alpha = 0.2f + 0.6f * share), topLeft, rectSize)
                        drawRect(line, topLeft, rectSize, style = Stroke(width = 1.dp.toPx()))
                    }
                }
            }
        }

        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Item keys come from muscle names, so each name must appear once in muscles. The
            // active chip swaps to primary and onPrimary colours.
            items(muscles, key = { it.name }) { muscle ->
                val active = activeGroup == muscle
                Surface(
                    shape = MaterialTheme.shapes.large,
                    color = if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
                    contentColor = if (active) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier.clickable { selectMuscle(muscle) },
                ) {
                    Text(
                        muscle.label,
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
            // With no active muscle, the panel surface is shown empty. selectedDetail receives the
            // active muscle and its value from values.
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
    // flag, so the selection and highlight remain.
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
