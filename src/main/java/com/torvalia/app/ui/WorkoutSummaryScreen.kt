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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torvalia.app.model.WorkoutSummary

/** The finished workout: its totals and logged sets, and the way back to the plan. */
@Composable
fun WorkoutSummaryScreen(summary: WorkoutSummary, onFinish: () -> Unit) {
    BackHandler(onBack = onFinish)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    summary.workoutDay?.let { Text(it.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black) }
                    Text("تکرارها: ${summary.completedReps}")
                    Text("ست‌ها: ${summary.completedSets} از ${summary.plannedSets}")
                    Text("مدت: ${summary.durationMs / 60_000} دقیقه")
                    if (summary.externalLoadVolumeKg > 0.0) Text("حجم بار: ${summary.externalLoadVolumeKg.formatHealthNumber()} kg")
                    Text(summary.conservativeNextSessionSuggestion, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        items(summary.loggedSets) { set ->
            Text(
                "${set.exerciseTitle} · ست ${set.setNumber}: ${set.completedReps}" +
                    (set.weightKg?.let { " × ${it.formatHealthNumber()} kg" } ?: "") +
                    (set.rir?.let { " · RIR $it" } ?: ""),
            )
        }
        item { Button(onClick = onFinish, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsGymApp.`lambda$239340630`) }
    }
}
