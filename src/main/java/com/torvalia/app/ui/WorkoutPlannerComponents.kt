package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.data.TorvaLiaAccount
import com.torvalia.app.domain.FreeWorkoutPlan

@Composable
fun FreePresetCard(preset: FreeWorkoutPlan, onClick: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Column(modifier = Modifier.padding(13.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text(preset.title, fontWeight = FontWeight.Bold)
                Text(preset.difficulty, color = MaterialTheme.colorScheme.primary, fontSize = 12.sp)
            }
            Text(preset.description, fontSize = 13.sp, lineHeight = 19.sp)
            Text(
                "${preset.scheduledDayCount} روز در هفته · ${preset.exerciseCount} حرکت",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
            )
            TorvaLiaOutlinedButton(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth(),
                content = WorkoutPlannerScreenSingletons.chooseFreePlanLabel,
            )
        }
    }
}

// The credit the command draws on, for the signed-in account.
@Composable
fun WeeklyCommandMemoryCard(commandName: String, account: TorvaLiaAccount, mark: String) {
    NotebookCard(modifier = Modifier.fillMaxWidth()) {
        Text("$mark · $commandName", fontWeight = FontWeight.Bold)
        Text(
            "اعتبار فعلی: ${formatRials(account.creditBalanceRials)} ریال",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )
    }
}

@Composable
fun PlannerReplyBubble(content: String, isUser: Boolean) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = if (isUser) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
        ),
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
            FarsiText(text = if (isUser) "شما" else "برنامه‌ریز تمرین", fontWeight = FontWeight.Bold, fontSize = 12.sp)
            FarsiText(text = content, lineHeight = 21.sp)
        }
    }
}

// A chat message with its numbered follow-up questions; the latest draft plan is shown separately.
@Composable
fun PlannerChatBubble(message: WorkoutPlannerChatMessage) {
    val questions = message.questions.mapIndexed { index, question -> "${index + 1}. $question" }
    PlannerReplyBubble(
        content = (listOf(message.text) + questions).joinToString("\n"),
        isUser = message.role == WorkoutPlannerChatRole.USER,
    )
}
