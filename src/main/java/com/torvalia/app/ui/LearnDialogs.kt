package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.model.ExerciseCatalog
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.MuscleProfile

/** The tapped model part shown on its own; muscleKey is the model's source group. */
@Composable
internal fun MuscleModelDetailDialog(
    title: String,
    subtitle: String,
    muscleKey: String?,
    onMuscleSelected: (String) -> Unit,
    onDismiss: () -> Unit,
    onOpenProfile: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onOpenProfile) { Text("پروفایل عضله") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("بستن") } },
        title = { Text(title, fontWeight = FontWeight.Black) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                MuscleModelViewer(
                    modifier = Modifier.fillMaxWidth().height(300.dp),
                    highlightedSourceGroup = muscleKey,
                    isolatedSourceGroup = muscleKey,
                    onMuscleSelected = onMuscleSelected,
                )
            }
        },
    )
}

/**
 * One muscle profile. Catalog exercises of its broad group open or join the plan; the profile's
 * common exercises join the plan as custom items by name.
 */
@Composable
internal fun MuscleProfileDialog(
    profile: MuscleProfile,
    onDismiss: () -> Unit,
    onOpenExercise: (ExerciseType) -> Unit,
    onAddExercise: (ExerciseType) -> Unit,
    onAddCustom: (String) -> Unit,
) {
    val exercises = profile.hierarchy.broadGroup?.let(ExerciseCatalog::exercisesForMuscle).orEmpty()
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("بستن") } },
        title = {
            Column {
                Text(profile.persianName, fontWeight = FontWeight.Black)
                Text(profile.englishName, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(profile.location)
                if (profile.executionSteps.isNotEmpty()) {
                    Text("اجرا", fontWeight = FontWeight.Bold)
                    profile.executionSteps.forEach { Text("• $it", fontSize = 13.sp) }
                }
                if (profile.safetyBoundaries.isNotEmpty()) {
                    Text("ایمنی", fontWeight = FontWeight.Bold)
                    profile.safetyBoundaries.forEach { Text("• $it", fontSize = 13.sp) }
                }
                if (exercises.isNotEmpty()) {
                    Text("حرکت‌های برنامه", fontWeight = FontWeight.Bold)
                    exercises.forEach { exercise ->
                        Text(exercise.title)
                        Row {
                            TextButton(onClick = { onOpenExercise(exercise) }) { Text("راهنما") }
                            TextButton(onClick = { onAddExercise(exercise) }) { Text("افزودن به برنامه") }
                        }
                    }
                }
                if (profile.commonExercises.isNotEmpty()) {
                    Text("حرکت‌های رایج", fontWeight = FontWeight.Bold)
                    profile.commonExercises.forEach { reference ->
                        Text(reference.name)
                        TextButton(onClick = { onAddCustom(reference.name) }) { Text("افزودن به برنامه") }
                    }
                }
            }
        },
    )
}
