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
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torvalia.app.domain.AiWeeklyReviewState
import com.torvalia.app.domain.ProgressDashboardAnalytics
import com.torvalia.app.domain.StrengthAnalytics
import com.torvalia.app.domain.WeeklyTrainingAnalytics
import com.torvalia.app.model.RoutineItem

/**
 * Progress: workout totals and the planned-day streak, this week's adherence and muscle volume,
 * strength records, Health Connect, and the AI weekly review.
 */
@Composable
fun ProgressScreen(
    state: GymUiState,
    onRequestWeeklyReview: () -> Unit,
    onOpenMoveDetails: (RoutineItem) -> Unit,
    onRefreshHealthConnect: () -> Unit,
    onOpenSettings: () -> Unit,
    onBack: () -> Unit,
) {
    BackHandler(onBack = onBack)
    val now = remember(state.history) { System.currentTimeMillis() }
    val totals = remember(state.program, state.history, state.journal) {
        ProgressDashboardAnalytics.snapshot(state.program, state.history, state.journal, now).totals
    }
    val week = remember(state.program, state.history) { WeeklyTrainingAnalytics.dashboard(state.program, state.history, now) }
    val strength = remember(state.history) { StrengthAnalytics.summaries(state.history) }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { OutlinedButton(onClick = onBack, content = ComposableSingletonsGymApp.`lambda-14`) }
        item {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Streak: ${totals.currentPlannedDayStreak} planned days (best ${totals.bestPlannedDayStreak})", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Text("Workouts: ${totals.completedWorkoutCount} · sets: ${totals.loggedSetCount} · reps: ${totals.loggedRepCount}")
                    Text("External volume: ${totals.externalVolumeKg.formatHealthNumber()} kg")
                }
            }
        }
        item {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("This week: ${week.adherence.completedPlannedDayCount} of ${week.adherence.plannedDayCount} planned days", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Text("Weekly volume: ${week.muscleVolume.totalCompletedEquivalentSets.formatHealthNumber()} sets")
                    week.muscleVolume.groups.forEach { group ->
                        Text("${group.muscle.label}: ${group.completedEquivalentSets.formatHealthNumber()} sets", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
        item {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    when (val review = state.aiWeeklyReview) {
                        is AiWeeklyReviewState.Ready -> {
                            Text(review.review.summary, fontWeight = FontWeight.Bold)
                            Text(review.review.progressSummary)
                            Text(review.review.consistencySummary)
                            Text(review.review.nextWeekRecommendation)
                            review.review.nextActions.forEach { Text("• $it") }
                            Text(review.review.disclaimer, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        }
                        AiWeeklyReviewState.Loading -> Text("…")
                        is AiWeeklyReviewState.Failed -> Text(review.message, color = MaterialTheme.colorScheme.error)
                        AiWeeklyReviewState.Unavailable, AiWeeklyReviewState.Idle -> Unit
                    }
                    if (state.aiWeeklyReview !is AiWeeklyReviewState.Ready && state.aiWeeklyReview != AiWeeklyReviewState.Loading) {
                        Button(onClick = onRequestWeeklyReview, content = ComposableSingletonsGymAppKt.lambda7)
                    }
                }
            }
        }
        state.healthConnectSnapshot?.takeIf { state.settings.healthConnectEnabled }?.let { snapshot ->
            item {
                HealthConnectSummaryCard(
                    hasAccess = snapshot.grantedPermissions.isNotEmpty(),
                    snapshot = snapshot,
                    language = state.settings.language,
                    onRefresh = onRefreshHealthConnect,
                    onOpenSettings = onOpenSettings,
                )
            }
        }
        items(strength, key = { "${it.exerciseId}:${it.loadEquipment}:${it.loadScope}" }) { summary ->
            StrengthProgressCard(summary, ProgressScreenSummaryAction(summary, onOpenMoveDetails))
        }
    }
}
