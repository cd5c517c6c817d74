package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.data.AiWorkoutPlannerChatPlan
import com.torvalia.app.model.WorkoutDay

// The plan card body: the headline, the rationale list,
// each day with its exercise rows, the optional confirm button and the pending note.
@Composable
private fun PlannerChatPlanCard(
    plan: AiWorkoutPlannerChatPlan,
    showApplyButton: Boolean,
    canApply: Boolean,
    selectedExerciseKeys: Set<String>,
    onApply: () -> Unit,
    onExerciseToggle: (String) -> Unit,
    onExerciseChange: (String, Int, String) -> Unit,
    onExerciseRemove: (String, Int, String) -> Unit,
) {
    val cardPadding = 12.dp
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer)) {
        Column(
            modifier = Modifier.padding(cardPadding),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text("پیش‌نویس برنامه", fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
            Text(plan.headline, fontWeight = FontWeight.Bold)
            // The heading shows even when the rationale list is empty.
            Text("چرا این پیشنهاد تغییر کرد", fontWeight = FontWeight.Bold, fontSize = 12.sp)
            plan.rationale.forEach { line -> Text("• $line", fontSize = 12.sp, lineHeight = 18.sp) }
            plan.days.forEach { day ->
                Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                    // An unknown day id still shows as its raw id, so no day is left without a
                    // title.
                    val dayTitle = WorkoutDay.fromId(day.dayId)?.title ?: day.dayId
                    Text(dayTitle, fontWeight = FontWeight.Bold)
                    Text(day.focus, color = MaterialTheme.colorScheme.onTertiaryContainer, fontSize = 12.sp)
                    // Each row is keyed by its day id, position and exercise name, so two rows
                    // with the same name in one day get different keys. Removing or reordering a
                    // row shifts the positions, and so the keys, of the rows after it.
                    day.exercises.forEachIndexed { index, exercise ->
                        PlannerChatExerciseRow(
                            dayId = day.dayId,
                            index = index,
                            exercise = exercise,
                            isSelected = selectedExerciseKeys.contains(
                                workoutPlannerExerciseKey(day.dayId, index, exercise.exerciseName)
                            ),
                            onToggle = onExerciseToggle,
                            onChange = onExerciseChange,
                            onRemove = onExerciseRemove
                        )
                    }
                }
            }

            // When the button is shown but canApply is false, it stays visible but disabled, and
            // its label changes to say why.
            if (showApplyButton) {
                Button(onClick = onApply, modifier = Modifier.fillMaxWidth(), enabled = canApply) {
                    Text(if (canApply) "تأیید و اعمال برنامه" else "ابتدا حرکت‌های ناشناخته را تعیین کنید")
                }
            }
            // This note shows whether or not the button does.
            Text("این پیش‌نویس هنوز ذخیره نشده است. با تأیید شما برنامهٔ فعلی جایگزین می‌شود.", fontSize = 11.sp, color = MaterialTheme.colorScheme.onTertiaryContainer, lineHeight = 17.sp)
        }
    }
}
