package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.data.TorvaLiaAccount
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.FreeWorkoutPlan
import com.torvalia.app.model.WeeklyProgram

// Builds the items of the planner's lazy list: the intro card, the plan card,
// the free plans, the credit card, the chat messages, the progress item and the error card.
private fun LazyListScope.buildWorkoutPlannerItems(
    account: TorvaLiaAccount?,
    profile: FitnessProfile?,
    weeklyProgram: WeeklyProgram?,
    freePlans: List<FreeWorkoutPlan>,
    state: WorkoutPlannerUiState,
    hideFreePlans: Boolean,
    showCancel: Boolean,
    onGenerate: () -> Unit,
    onRetry: () -> Unit,
    onCancel: () -> Unit,
    onSave: () -> Unit,
    onFreePlanClick: (String) -> Unit,
    onChatAction: (WorkoutPlannerChatMessage) -> Unit,
    userMessageBubble: (
        WorkoutPlannerChatMessage,
        Boolean,
        (WorkoutPlannerChatMessage) -> Unit
    ) -> Unit,
    assistantMessageBubble: (
        WorkoutPlannerChatMessage,
        Boolean,
        (WorkoutPlannerChatMessage) -> Unit
    ) -> Unit
) {
    item {
        ElevatedCard(
            colors = CardDefaults.elevatedCardColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer
            )
        ) {
            Column(
                modifier = Modifier.padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "برنامه‌ریز تمرین",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Black
                    )
                    FilledTonalButton(onClick = onGenerate) { GenerateButtonLabel() }
                }
                Text(
                    "این گفت‌وگو مستقل از دستیار عمومی است. شرایط، وسایل، سابقه و پوشش عضلات شما ارسال می‌شود؛ هیچ برنامه‌ای قبل از تأیید شما ذخیره نمی‌شود.",
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    fontSize = 13.sp,
                    lineHeight = 20.sp
                )
                Text(
                    "با ارسال پیام، داده‌های سلامت و تمرینِ تأییدشده برای بررسی شدت و ریکاوری استفاده می‌شوند؛ تغییر روز یا زمان‌بندی همیشه به تأیید شما نیاز دارد.",
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    fontSize = 12.sp,
                    lineHeight = 18.sp
                )
            }
        }
    }

    item {
        PlanCard(profile, weeklyProgram, onSave)
    }

    // When hideFreePlans is true the card is left out entirely rather than left empty, so every
    // later item moves up one position.
    if (!hideFreePlans) {
        item {
            FreeWorkoutPlansCard(
                freePlans = freePlans,
                onFreePlanClick = onFreePlanClick
            )
        }
    }

    item {
        Card(
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.secondaryContainer
            )
        ) {
            Column(
                modifier = Modifier.padding(15.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "اعتبار برنامه‌ریز",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Black
                )
                // A null account shows a balance of 0, the same text as an account with zero
                // credit.
                Text("اعتبار فعلی: ${account?.creditBalanceRials ?: 0L} ریال")
                Text(
                    "هر پیام برنامه‌ریز که به سرویس ارسال شود هزینهٔ سرویس را مصرف می‌کند؛ برنامه فقط بعد از تأیید شما ذخیره می‌شود.",
                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                    fontSize = 12.sp,
                    lineHeight = 18.sp
                )
                // The cancel button is shown only when showCancel is true. Otherwise the credit
                // card has no action.
                if (showCancel) {
                    TextButton(onClick = onCancel) { CancelButtonLabel() }
                }
            }
        }
    }

    // Each message's id becomes its lazy-list key, so ids must be unique within chatMessages,
    // because Compose rejects duplicate keys. The keys also let a bubble keep its item state when
    // messages are inserted above it.
    items(
        items = state.chatMessages,
        key = { message -> message.id }
    ) { message ->
        if (message.role == ChatRole.User) {
            // Only ChatRole.User picks the user bubble. Every other role falls to the assistant
            // bubble, and both bubbles get the same isGenerating flag and onChatAction callback.
            userMessageBubble(
                message,
                state.isGenerating,
                onChatAction
            )
        } else {
            assistantMessageBubble(
                message,
                state.isGenerating,
                onChatAction
            )
        }
    }

    // This item is added after the messages, so the spinner always sits below the newest message
    // and exists only while generating.
    if (state.isGenerating) {
        item {
            GeneratingIndicatorItem()
        }
    }

    // The error card is the last item and appears for any non-null errorMessage. Clearing the
    // message to null is the only way to remove it.
    state.errorMessage?.let { message ->
        item {
            Card(
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.errorContainer
                )
            ) {
                Text(
                    message,
                    modifier = Modifier.padding(14.dp),
                    color = MaterialTheme.colorScheme.onErrorContainer,
                    fontSize = 13.sp,
                    lineHeight = 20.sp
                )
            }
        }
    }
}

@Composable
private fun GenerateButtonLabel() {
    Text("ساخت برنامه")
}

@Composable
private fun GeneratingIndicatorItem() {
    CircularProgressIndicator()
}

/**
 * Declared on LazyItemScope, so it can only be called where that receiver is in scope, such as
 * inside the item block of the credit card.
 */
@Composable
private fun LazyItemScope.CancelButtonLabel() {
    Text(
        text = "انصراف",
        color = MaterialTheme.colorScheme.onSecondaryContainer
    )
}
