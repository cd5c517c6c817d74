/*
 * Shows a finished workout as one scrolling list: a totals card, a row per logged set, a card for
 * the coach state the caller passes in, and a button back to the plan. The only local state is the
 * confirmSend flag. The coach button sets it, and only the dialog's confirm button calls
 * onRequestCoach, so no summary goes out without confirmation. Clearing a result goes through
 * onClearCoach, and both system back and the last button call onFinish.
 */
package com.torvalia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torvalia.app.domain.AiWorkoutCoachState
import com.torvalia.app.model.WorkoutSummary

/**
 * The finished workout: its totals and logged sets, the smart coach's review of it (sent once the
 * user has confirmed what the summary holds), and the way back to the plan.
 */
@Composable
fun WorkoutSummaryScreen(
    summary: WorkoutSummary,
    coach: AiWorkoutCoachState,
    onRequestCoach: () -> Unit,
    onClearCoach: () -> Unit,
    onFinish: () -> Unit,
) {
    // System back leaves the same way as the bottom button, so both paths run the caller's
    // onFinish.
    BackHandler(onBack = onFinish)
    // A plain remember, so an open dialog closes if this screen leaves composition.
    var confirmSend by remember { mutableStateOf(false) }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The day's title is drawn only when the summary has a workoutDay; otherwise
                    // the card starts with the reps.
                    summary.workoutDay?.let { Text(it.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black) }
                    Text("تکرارها: ${summary.completedReps}")
                    Text("ست‌ها: ${summary.completedSets} از ${summary.plannedSets}")
                    // Integer division floors, so 119_999 ms shows 1 minute and anything under a
                    // minute shows 0.
                    Text("مدت: ${summary.durationMs / 60_000} دقیقه")
                    // Drawn only for a positive volume, so a workout without external load has no
                    // volume line.
                    if (summary.externalLoadVolumeKg > 0.0) Text("حجم بار: ${summary.externalLoadVolumeKg.formatHealthNumber()} kg")
                    Text(summary.conservativeNextSessionSuggestion, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        // One row per logged set, and the weight and RIR parts appear only when set. For example,
        // set 2 with 8 reps, 20 kg and RIR 2 reads "پرس پا · ست 2: 8 × 20 kg · RIR 2".
        items(summary.loggedSets) { set ->
            Text(
                "${set.exerciseTitle} · ست ${set.setNumber}: ${set.completedReps}" +
                    (set.weightKg?.let { " × ${it.formatHealthNumber()} kg" } ?: "") +
                    (set.rir?.let { " · RIR $it" } ?: ""),
            )
        }
        item {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    when (coach) {
                        is AiWorkoutCoachState.Ready -> {
                            val advice = coach.advice
                            Text(advice.headline, fontWeight = FontWeight.Bold)
                            Text(advice.summary)
                            advice.wins.forEach { Text("• $it") }
                            Text(advice.nextSession)
                            with(advice.adjustment) {
                                // The title and the decision's wire value come first, then the
                                // optional load and reps, each prefixed by " · ".
                                Text("$title: ${decision.wireValue}" + (loadKg?.let { " · ${it.formatHealthNumber()} kg" } ?: "") + (reps?.let { " · $it" } ?: ""))
                                Text(reason, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                            advice.warnings.forEach { Text("• $it", color = MaterialTheme.colorScheme.error) }
                            Text(advice.disclaimer, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                            // Removing the result lets the caller move the state out of Ready,
                            // which brings the coach button back.
                            TextButton(onClick = onClearCoach, content = ComposableSingletonsGymApp.removeCoachResultLabel)
                        }
                        AiWorkoutCoachState.Loading -> Text("…")
                        is AiWorkoutCoachState.Failed -> Text(coach.message, color = MaterialTheme.colorScheme.error)
                        // Unavailable and Idle draw nothing here apart from the button below.
                        AiWorkoutCoachState.Unavailable, AiWorkoutCoachState.Idle -> Unit
                    }
                    // The button shows for Idle, Unavailable and Failed, so a failed request can
                    // be sent again. It stays hidden while a request is loading or a result is
                    // shown.
                    if (coach !is AiWorkoutCoachState.Ready && coach != AiWorkoutCoachState.Loading) {
                        Button(onClick = { confirmSend = true }, content = ComposableSingletonsGymApp.askSmartCoachLabel)
                    }
                }
            }
        }
        item { Button(onClick = onFinish, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsGymApp.backToPlanLabel) }
    }
    // Confirming clears the flag before calling onRequestCoach, so the dialog closes whatever
    // state comes next. Dismissing or cancelling only clears the flag.
    if (confirmSend) {
        AlertDialog(
            onDismissRequest = { confirmSend = false },
            title = ComposableSingletonsGymApp.sendSummaryTitle,
            text = ComposableSingletonsGymApp.sendSummaryMessage,
            confirmButton = {
                TextButton(onClick = { confirmSend = false; onRequestCoach() }, content = ComposableSingletonsGymApp.sendSummaryLabel)
            },
            dismissButton = { TextButton(onClick = { confirmSend = false }, content = ComposableSingletonsGymApp.cancelSendSummaryLabel) },
        )
    }
}
