package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.domain.FreeWorkoutPlan

// Text here is the package's Farsi-aware Text composable.
@Composable
private fun FreeWorkoutPlansCard(
    plans: List<FreeWorkoutPlan>,
    onUsePlan: (String) -> Unit,
) {
    ElevatedCard {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                "برنامه‌های آماده رایگان",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Black,
            )
            Text(
                "بدون ارسال اطلاعات به سرویس هوشمند و بدون مصرف اعتبار شروع کنید.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
            )
            // An empty list leaves only the heading and subtitle. Every plan is composed eagerly
            // and without keys, so a long list is built in full each time.
            plans.forEach { plan ->
                Card(
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
                ) {
                    Column(
                        modifier = Modifier.padding(13.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Top alignment keeps the difficulty label level with the first line when
                        // a long title wraps; SpaceBetween pushes it to the far end of the row.
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                            Text(plan.title, fontWeight = FontWeight.Bold)
                            Text(plan.difficulty, color = MaterialTheme.colorScheme.primary, fontSize = 12.sp)
                        }
                        Text(plan.description, fontSize = 13.sp, lineHeight = 19.sp)
                        // Both counts are shown exactly as the plan reports them, so zero values
                        // appear as-is.
                        Text(
                            "${plan.scheduledDayCount} روز در هفته · ${plan.exerciseCount} حرکت",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 12.sp,
                        )
                        OutlinedButton(
                            onClick = { onUsePlan(plan.id) },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Text("پیشنهاد مربی")
                        }
                    }
                }
            }
        }
    }
}
