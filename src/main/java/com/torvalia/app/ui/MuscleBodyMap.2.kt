package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.model.ExerciseCatalog
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.MuscleDetailsCatalog
import com.torvalia.app.model.MuscleGroup
import com.torvalia.app.model.MuscleHierarchyCatalog

/**
 * Shows one muscle group's details, related muscles and exercises. The confirm button and an
 * outside dismiss both call onDismiss, and onSelect does nothing unless a caller passes one.
 */
@Composable
fun MuscleDetailsDialog(
    muscle: MuscleGroup,
    mapValue: Double,
    mapSummary: String,
    onDismiss: () -> Unit,
    onSelect: (ExerciseType) -> Unit = {},
) {
    // Keyed on muscle, so these three catalog lookups rerun only when a different group is shown,
    // not on every recomposition.
    val details = remember(muscle) { MuscleDetailsCatalog.details(muscle) }
    val exercises = remember(muscle) { ExerciseCatalog.exercisesForMuscle(muscle) }
    val muscles = remember(muscle) { MuscleHierarchyCatalog.musclesForBroadGroup(muscle) }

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
            muscleDetailsDialogContent(
                details = details,
                muscles = muscles,
                exercises = exercises,
                mapSummary = mapSummary,
                mapValue = mapValue,
                onSelect = onSelect,
            )
        },
    )
}
