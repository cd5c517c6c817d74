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

/**
 * Selecting a muscle locks the selection, and resetMapSelection is what unlocks it here. Local
 * state is set before the caller is notified.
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
    setSelectedSide(side)
    // Both the local state and the caller are cleared, so neither the details panel nor the
    // listener keeps a group from the previous side.
    setSelectedGroup(null)
    onMuscleSelected(null)
    setSelectionLocked(false)
}

private fun resetToFront(onMuscleSelected: (MuscleGroup?) -> Unit, setSelectedSide: (BodyMapSide) -> Unit, setSelectedGroup: (MuscleGroup?) -> Unit, setSelectionLocked: (Boolean) -> Unit) {
    resetMapSelection(onMuscleSelected, setSelectedSide, BodyMapSide.FRONT, setSelectedGroup, setSelectionLocked)
}

private fun resetToBack(onMuscleSelected: (MuscleGroup?) -> Unit, setSelectedSide: (BodyMapSide) -> Unit, setSelectedGroup: (MuscleGroup?) -> Unit, setSelectionLocked: (Boolean) -> Unit) {
    resetMapSelection(onMuscleSelected, setSelectedSide, BodyMapSide.BACK, setSelectedGroup, setSelectionLocked)
}

private fun describeMap(
    semantics: SemanticsPropertyReceiver,
    emptyText: String?,
    selectedSide: BodyMapSide,
    selectedGroup: MuscleGroup?
) {
    // The whole description is replaced on each call: the side first, then the optional empty
    // text, then either the selected muscle or a tap prompt.
    semantics.contentDescription = buildString {
        append("نقشه عضلات ${selectedSide.label}. ")
        // A null emptyText adds nothing, not even the separating space.
        emptyText?.let { append(it).append(' ') }
        append(
            selectedGroup?.let {
                "عضله انتخاب\u200cشده ${it.label}. مشخصات کامل باز شده است."
            } ?: "برای بازشدن مشخصات کامل، روی یک عضله لمس کنید."
        )
    }
}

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
    // drawBodyMap takes the side first; the other arguments keep this function's order.
    canvas.drawBodyMap(
        selectedSide,
        mapWeights,
        maxMapLoad,
        selectedGroup,
        recentGroups,
        baseColor,
        selectedColor,
        recentColor
    )
}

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
        // muscleDetail may return null for a selected group, and the tap prompt is then shown, the
        // same as with no selection.
        Text(
            selectedGroup?.let { muscleDetail(it, maxMapLoad) }
                ?: "روی نقشه یا نام یک عضله لمس کنید تا جزئیات آن را ببینید.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            lineHeight = 18.sp
        )
    }
}
