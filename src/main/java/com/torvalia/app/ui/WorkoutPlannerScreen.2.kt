package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.WeeklyProgram

// Asks the user to complete a fitness profile when none exists; otherwise shows its summary.
@Composable
private fun LazyItemScope.WorkoutPlannerItem(
    profile: FitnessProfile?,
    program: WeeklyProgram,
    onClick: () -> Unit,
) {
    if (profile == null) {
        Card(
            colors =
                CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.errorContainer,
                ),
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(
                    text = "برای شخصی‌سازی برنامه، ابتدا پروفایل تمرینی را کامل کنید.",
                    color = MaterialTheme.colorScheme.onErrorContainer,
                )
                Button(onClick = onClick) { Text("پروفایل تمرینی") }
            }
        }
    } else {
        PlannerProfileSummary(profile, program.scheduledDayCount)
    }
}

@Composable
private fun PlannerSubmitButton(
    enabled: Boolean,
    onSubmit: (String) -> Unit,
    state: MutableState<String>,
) {
    // Reading the value here recomposes the button as the text changes, keeping its enabled state
    // current.
    val query = state.value
    // The lambda reads state.value at click time, so it stays current without being rebuilt on
    // every keystroke; it is recreated only when onSubmit changes.
    val onClick = remember(onSubmit) { { plannerSubmit(onSubmit, state) } }
    TextButton(
        enabled = enabled && query.isNotBlank(),
        onClick = onClick,
    ) { Text("جست و جو") }
}

// Submits the trimmed query and clears the field, ignoring blank input.
private fun plannerSubmit(
    onSubmit: (String) -> Unit,
    state: MutableState<String>,
) {
    // For example, "  squat " is submitted as "squat"; whitespace-only input submits nothing and
    // leaves the field unchanged.
    val query = state.value.trim()
    if (query.isNotBlank()) {
        // The field is cleared before the callback, so a value the callback writes into the field
        // is not overwritten.
        state.value = ""
        onSubmit(query)
    }
}
