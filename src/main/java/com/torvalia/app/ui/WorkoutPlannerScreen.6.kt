package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.domain.FreeWorkoutPlan
import com.torvalia.app.model.FitnessProfile

/**
 * Only the plan's id reaches the callback.
 */
private fun freeWorkoutPlanSelected(onSelect: (String) -> Unit, plan: FreeWorkoutPlan) {
    onSelect(plan.id)
}

@Composable
private fun PlannerProfileSummary(profile: FitnessProfile, planDays: Int) {
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
        Column(Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Text("ورودی‌های برنامه‌ریز", fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
            Text("هدف: ${profile.goal.label} · سطح: ${profile.experience.label}")
            // Days are sorted by enum ordinal so they appear in declaration order, however the
            // profile stored them.
            Text("روزهای تمرین: ${profile.trainingDays.sortedBy { it.ordinal }.joinToString("، ") { it.title }}")
            // Both built-in labels and custom entries are shown; when both are empty, a single
            // fallback label replaces them so the line is never blank.
            val equipment = (profile.equipment.map { it.label } + profile.customEquipment).ifEmpty { listOf("وزن بدن") }
            Text("وسایل: ${equipment.joinToString("، ")}")
            Text(
                "برنامه فعلی: $planDays روز؛ تاریخچه و عضلات هم به برنامه‌ریز داده می‌شود.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )
        }
    }
}

private fun updateState(state: MutableState<String>, value: String) {
    state.value = value
}
