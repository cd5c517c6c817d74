package com.torvalia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torvalia.app.model.RoutineItem
import com.torvalia.app.model.WorkoutHistoryEntry

/** The saved workouts, newest first, each exercise opening its move details. */
@Composable
fun HistoryScreen(
    history: List<WorkoutHistoryEntry>,
    onOpenMoveDetails: (RoutineItem) -> Unit,
    onBack: () -> Unit,
) {
    BackHandler(onBack = onBack)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { OutlinedButton(onClick = onBack, content = ComposableSingletonsGymApp.backLabel) }
        item { Text("تاریخچه تمرین", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Black) }
        items(history.sortedByDescending { it.completedAtEpochMs }, key = { it.id }) { entry ->
            HistoryEntryCard(entry, onOpenMoveDetails)
        }
    }
}
