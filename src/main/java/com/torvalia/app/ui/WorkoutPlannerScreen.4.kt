package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.data.AiWorkoutPlannerChatExercise
import com.torvalia.app.model.ExerciseType

@Composable
private fun PlannerChatExerciseRow(
    chatId: String,
    index: Int,
    exercise: AiWorkoutPlannerChatExercise,
    isConfirmed: Boolean,
    onClick: (ExerciseType) -> Unit,
    onConfirm: (String, Int, String) -> Unit,
    onEdit: (String, Int, String) -> Unit,
) {
    // Null when the exercise has no resolved id or when fromId finds no match. This one value
    // decides between the open button and the unresolved warning with its actions.
    val resolvedType = exercise.resolvedExerciseId?.let { ExerciseType.fromId(it) }
    val rowText = buildString {
        // The index is zero-based, so it is shown plus one.
        append("${index + 1}. ${exercise.exerciseName} · ${exercise.sets} ست")
        val targets = exercise.repTargets
        // Per-set targets take precedence over the single reps value. For example, targets [12,
        // 10, 8] render as "12 / 10 / 8".
        if (targets.isNotEmpty()) append(" · ${targets.joinToString(" / ")} تکرار")
        else append(" · ${exercise.reps} تکرار")
    }
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 3.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(rowText, fontSize = 12.sp, modifier = Modifier.weight(1f), lineHeight = 18.sp)
            if (resolvedType != null) {
                TextButton(onClick = { onClick(resolvedType) }) {}
            }
        }
        if (resolvedType == null) {
            Text(
                "این حرکت با نام یا شناسهٔ فعلی در فهرست سازگار اپ پیدا نشد.",
                fontSize = 11.sp,
                color = MaterialTheme.colorScheme.error,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both callbacks identify the exercise by chatId and index, along with its current
                // name.
                OutlinedButton(onClick = { onEdit(chatId, index, exercise.exerciseName) }) {}
                Button(
                    onClick = { onConfirm(chatId, index, exercise.exerciseName) },
                    enabled = !isConfirmed,
                ) {
                    Text(if (isConfirmed) "حرکت سفارشی تأیید شد" else "ثبت سفارشی")
                }
            }
        }
    }
}
