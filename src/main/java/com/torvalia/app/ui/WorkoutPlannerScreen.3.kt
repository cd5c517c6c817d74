package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.data.AiWorkoutPlannerChatPlan
import com.torvalia.app.model.ExerciseType

/**
 * Renders one chat message. Only the role decides the container color, the sender label and
 * whether follow-up questions appear.
 */
@Composable
private fun WorkoutPlannerChatBubble(
    message: WorkoutPlannerChatMessage,
    isEditable: Boolean,
    validationErrorExerciseKeys: Set<String>,
    onOpenExerciseDetail: (ExerciseType) -> Unit,
    onAddExercise: (String, Int, String) -> Unit,
    onReplaceExercise: (String, Int, String) -> Unit,
    onRetryAiPlannerChat: () -> Unit
) {
    val isUser = message.role == WorkoutPlannerChatRole.USER

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = if (isUser) {
                MaterialTheme.colorScheme.primaryContainer
            } else {
                MaterialTheme.colorScheme.surfaceVariant
            }
        )
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp)
        ) {
            FarsiText(
                text = if (isUser) "شما" else "برنامه‌ریز تمرین",
                fontWeight = FontWeight.Bold,
                fontSize = 12.sp
            )
            FarsiText(
                text = message.text,
                lineHeight = 21.sp
            )

            // Questions are listed only on planner messages, and the header is skipped when the
            // list is empty.
            if (!isUser && message.questions.isNotEmpty()) {
                FarsiText(
                    text = "برای ادامه به این پرسش‌ها پاسخ دهید:",
                    fontWeight = FontWeight.Bold,
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // Numbering is 1-based for display, so index 0 shows as "1. …".
                message.questions.forEachIndexed { index, question ->
                    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                        FarsiText(
                            text = "${index + 1}. $question",
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                            fontSize = 13.sp,
                            lineHeight = 20.sp
                        )
                    }
                }
            }

            // The plan card appears only when the message carries a plan. All callbacks are passed
            // through unchanged.
            message.plan?.let { plan ->
                PlannerChatPlanCard(
                    plan = plan,
                    isEditable = isEditable,
                    validationErrorExerciseKeys = validationErrorExerciseKeys,
                    onOpenExerciseDetail = onOpenExerciseDetail,
                    onAddExercise = onAddExercise,
                    onReplaceExercise = onReplaceExercise,
                    onRetryAiPlannerChat = onRetryAiPlannerChat
                )
            }
        }
    }
}

/**
 * Wraps the plan content and works out allResolved before rendering it.
 */
@Composable
private fun PlannerChatPlanCard(
    plan: AiWorkoutPlannerChatPlan,
    isEditable: Boolean,
    validationErrorExerciseKeys: Set<String>,
    onOpenExerciseDetail: (ExerciseType) -> Unit,
    onAddExercise: (String, Int, String) -> Unit,
    onReplaceExercise: (String, Int, String) -> Unit,
    onRetryAiPlannerChat: () -> Unit
) {
    // Every exercise of every day has a resolved id or a key in the given set.
    val resolved = plan.days.all { day ->
        day.exercises.withIndex().all { (index, exercise) ->
            exercise.resolvedExerciseId != null ||
                workoutPlannerExerciseKey(day.dayId, index, exercise.exerciseName) in validationErrorExerciseKeys
        }
    }
    // all() on an empty collection is true, so a plan with no days, or days with no exercises,
    // counts as resolved. Keys combine dayId, position and name, so the same exercise at two
    // positions gets two distinct keys.
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer)) {
        PlannerChatPlanCardContent(
            plan = plan,
            isEditable = isEditable,
            onRetry = onRetryAiPlannerChat,
            allResolved = resolved,
            validationErrorExerciseKeys = validationErrorExerciseKeys,
            onOpenExerciseDetail = onOpenExerciseDetail,
            onAddExercise = onAddExercise,
            onReplaceExercise = onReplaceExercise
        )
    }
}
