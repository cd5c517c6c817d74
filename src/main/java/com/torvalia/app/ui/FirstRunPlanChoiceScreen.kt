package com.torvalia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.domain.FreeWorkoutPlan

/**
 * The workout plan choice: the free plans kept on the phone, or the smart planner and the coach
 * chat. Used on first run and later from the plan screen.
 */
@Composable
fun FirstRunPlanChoiceScreen(
    plans: List<FreeWorkoutPlan>,
    onChooseFreePlan: (String) -> Unit,
    onOpenSmartPlanner: () -> Unit,
    onOpenCoachChat: () -> Unit,
    onBack: () -> Unit
) {
    BackHandler(onBack = onBack)
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 28.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            OutlinedButton(
                onClick = onBack,
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(14.dp)
            ) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
        }
        item {
            Button(onClick = onOpenSmartPlanner, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsFirstRunPlanChoiceScreenKt.smartPlanButtonLabel)
            FilledTonalButton(onClick = onOpenCoachChat, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsFirstRunPlanChoiceScreenKt.coachChatButtonLabel)
        }
        item(content = ComposableSingletonsFirstRunPlanChoiceScreenKt.headerSpacer)
        item(content = ComposableSingletonsFirstRunPlanChoiceScreenKt.freePlansHeader)
        items(plans, key = { it.id }) { plan ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(plan.title, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
                    Text("${plan.difficulty} · ${plan.scheduledDayCount} روز · ${plan.exerciseCount} حرکت", fontSize = 12.sp)
                    Text(plan.description, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                    Button(
                        onClick = { onChooseFreePlan(plan.id) },
                        modifier = Modifier.fillMaxWidth(),
                        content = ComposableSingletonsFirstRunPlanChoiceScreenKt.chooseFreePlanButtonLabel
                    )
                }
            }
        }
    }
}
