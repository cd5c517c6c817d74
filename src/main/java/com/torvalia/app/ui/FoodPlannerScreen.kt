/*
 * Renders a chat screen where the user talks to a food planner and reviews the seven-day meal and
 * supplement drafts that come back. All chat data arrives in a FoodPlannerUiState owned by the
 * caller. Sending a message goes out through onSend, and accepting a draft goes out through
 * onApply, so the screen itself only holds the draft text and the scroll position. Sending is
 * allowed only when a profile exists, the service is configured, the account can pay the listed
 * price and no reply is pending. Small helper functions turn the plan's slot, timing and frequency
 * keys into Persian labels.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.data.AiFoodPlannerChatPlan
import com.torvalia.app.data.TorvaLiaAccount
import com.torvalia.app.data.TorvaLiaBilling
import com.torvalia.app.model.FitnessProfile

/**
 * Sets the fixed left-to-right order of the supplement columns in FoodPlannerPlanCard. A
 * supplement appears only under the column whose key equals its timing, so a timing outside these
 * five keys is not shown in any column. "anytime" has no case of its own in foodPlannerTimingLabel
 * and falls to its catch-all label.
 */
private val foodPlannerSupplementTimings = listOf(
    "after_waking",
    "before_exercise",
    "after_exercise",
    "before_sleep",
    "anytime",
)

/**
 * Draws the header, the profile/credit card, the chat bubbles, the loading and error cards and a
 * pinned input area. Every action leaves through a callback; nothing is saved here.
 */
@Composable
fun FoodPlannerScreen(
    profile: FitnessProfile?,
    account: TorvaLiaAccount?,
    billing: TorvaLiaBilling,
    state: FoodPlannerUiState,
    isPlanActive: Boolean = false,
    isCreating: Boolean,
    onSend: (String) -> Unit,
    onApply: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenShop: () -> Unit,
    onBack: () -> Unit,
) {
    // The draft is held with remember rather than rememberSaveable, so it is kept across
    // recompositions but not across activity recreation.
    var input by remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    // The price is looked up by the "food_water_advice" key. A missing entry leaves chargeRials
    // null, which makes canAfford false and keeps sending disabled.
    val price = billing.commandPrices["food_water_advice"]
    val chargeRials = price?.chargeRials
    // The balance may equal the charge. For example, a balance of 50_000 against a charge of
    // 20_000 gives true, and a balance of 10_000 gives false; a null account also gives false.
    val canAfford = account != null && chargeRials != null && account.creditBalanceRials >= chargeRials
    // This check is separate from canAfford. Only a balance of zero or less shows the buy-credit
    // button, so a balance of 10_000 against a 20_000 charge disables sending without offering the
    // shop.
    val isOutOfCredit = account != null && account.creditBalanceRials <= 0L
    // The !state.isGenerating check blocks a second send while a reply is still pending.
    val canGenerate = profile != null && state.isConfigured && canAfford && !state.isGenerating
    // Re-runs when the message count changes, when generation starts or stops, or when the error
    // changes. The guard avoids scrolling on the first composition of an empty chat.
    LaunchedEffect(state.chatMessages.size, state.isGenerating, state.errorMessage) {
        if (state.chatMessages.isNotEmpty() || state.isGenerating || state.errorMessage != null) {
            listState.animateChatToBottom()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // weight(1f) gives the list all the height the input column does not use, which keeps the
        // input pinned to the bottom.
        LazyColumn(
            modifier = Modifier.weight(1f),
            state = listState,
            contentPadding = PaddingValues(start = 20.dp, top = 22.dp, end = 20.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Items are emitted in a fixed order: header, profile card, messages, loading card,
            // error. The newest status therefore always sits at the bottom, where the effect
            // scrolls.
            item {
                ElevatedCard(
                    colors = CardDefaults.elevatedCardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
                ) {
                    Column(
                        modifier = Modifier.padding(18.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                            // When isPlanActive is true, the title changes and the back button is
                            // hidden.
                            Text(if (isPlanActive) "ساخت برنامه غذایی" else "برنامه‌ریز غذا", fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineSmall)
                            if (!isPlanActive) {
                                FilledTonalButton(onClick = onBack, content = ComposableSingletonsFoodPlannerScreen.backLabel)
                            }
                        }
                        // The intro wording depends only on isCreating, independently of
                        // isPlanActive.
                        Text(
                            if (isCreating) "برنامه فعلی شما در اختیار برنامه‌ریز است. درباره تغییر آن یا ساخت برنامه تازه برای هفت روز آینده صحبت کنید."
                            else "این گفت‌وگو مستقل از دستیار عمومی است. درباره سلیقه، محدودیت، زمان‌بندی وعده‌ها و برنامه هفت روز آینده صحبت کنید.",
                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                            fontSize = 13.sp,
                            lineHeight = 20.sp,
                        )
                        Text(
                            "با ارسال پیام، زمان‌بندی وعده و روندهای ثبت‌شدهٔ تأییدشده برای پیشنهاد بررسی می‌شوند؛ پیشنهادها پیش‌نویس‌اند و قبل از ذخیره باید بررسی شوند.",
                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                            fontSize = 12.sp,
                            lineHeight = 18.sp
                        )
                    }
                }
            }
            item {
                // Without a profile, only the prompt to complete it is shown; the goal, level and
                // credit details need profile fields.
                if (profile == null) {
                    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                            Text("برای شخصی‌سازی برنامه، ابتدا پروفایل تمرینی را کامل کنید.", color = MaterialTheme.colorScheme.onErrorContainer)
                            Button(onClick = onOpenProfile, content = ComposableSingletonsFoodPlannerScreen.completeProfileLabel)
                        }
                    }
                } else {
                    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
                        Column(Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.Start) {
                            Text("اطلاعات ورودی برنامه‌ریز", fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
                            Text("هدف: ${profile.goal.label} · سطح: ${profile.experience.label}")
                            // Shows 0 when there is no account.
                            Text("اعتبار فعلی: ${account?.creditBalanceRials ?: 0L} ریال", fontSize = 12.sp)
                            Text("این پیش‌نویس فقط بعد از تأیید شما جایگزین برنامه غذایی می‌شود.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                            // The shop link appears only for a zero or negative balance, as set by
                            // isOutOfCredit.
                            if (isOutOfCredit) {
                                TextButton(onClick = onOpenShop, content = ComposableSingletonsFoodPlannerScreen.buyCreditLabel)
                            }
                        }
                    }
                }
            }
            // Keys by message id so item state follows messages as they are added. LazyColumn
            // throws on duplicate keys, so ids must be unique within chatMessages.
            items(
                count = state.chatMessages.size,
                key = { index -> state.chatMessages[index].id },
            ) { index ->
                val message = state.chatMessages[index]
                // Only the last assistant message that carries a plan can be applied, and only
                // while nothing is generating. With [user, assistant+plan, user, assistant+plan],
                // only index 3 gets the button. If no message has a plan, indexOfLast returns -1
                // and no index matches.
                FoodPlannerChatBubble(
                    message = message,
                    canApply = state.chatMessages
                        .indexOfLast { it.role == FoodPlannerChatRole.ASSISTANT && it.plan != null } == index &&
                        !state.isGenerating,
                    onApply = onApply,
                )
            }
            // Reuses the loading card content from ComposableSingletonsFoodPlannerScreen as this
            // item's body.
            if (state.isGenerating) {
                item(content = ComposableSingletonsFoodPlannerScreen.plannerLoadingCard)
            }
            // The error card is added after the loading card, so both can show at once if the
            // state sets both.
            state.errorMessage?.let { message ->
                item {
                    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
                        Text(message, modifier = Modifier.padding(14.dp), color = MaterialTheme.colorScheme.onErrorContainer, fontSize = 13.sp, lineHeight = 20.sp)
                    }
                }
            }
        }
        // imePadding lifts the input area above the on-screen keyboard.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .imePadding()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The field is enabled whenever a profile exists, so the user can type even while the
            // send button is disabled for credit, configuration or a pending reply.
            OutlinedTextField(
                value = input,
                onValueChange = { input = it.take(1_200) },
                modifier = Modifier.fillMaxWidth(),
                enabled = profile != null,
                label = ComposableSingletonsFoodPlannerScreen.plannerMessageLabel,
                placeholder = ComposableSingletonsFoodPlannerScreen.messagePlaceholder,
                minLines = 2,
                maxLines = 5,
                trailingIcon = {
                    TextButton(
                        onClick = {
                            val message = input.trim()
                            if (message.isNotBlank()) {
                                // The draft is cleared before onSend, so the text is not restored
                                // if the send later fails.
                                input = ""
                                onSend(message)
                            }
                        },
                        enabled = canGenerate && input.isNotBlank(),
                        content = ComposableSingletonsFoodPlannerScreen.sendLabel,
                    )
                },
            )
            // Checks run in priority order, and the first failing one picks the hint. For example,
            // with a profile, a configured service and a low balance, the credit line shows.
            // Generation has no case here, so the last branch shows while a reply is pending.
            val disabledReason = when {
                profile == null -> "برای شروع پروفایل تمرینی را کامل کنید."
                !state.isConfigured -> "سرویس برنامه‌ریز غذا برای این نسخه تنظیم نشده است."
                !canAfford -> "برای گفت‌وگو اعتبار لازم است."
                else -> "می‌توانید برنامه فعلی را اصلاح کنید یا برای هفت روز آینده برنامه تازه بسازید."
            }
            Text(disabledReason, modifier = Modifier.padding(horizontal = 4.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
        }
    }
}

/**
 * Draws one chat message: the sender label, the text, any follow-up questions and any plan draft.
 */
@Composable
internal fun FoodPlannerChatBubble(
    message: FoodPlannerChatMessage,
    canApply: Boolean,
    onApply: () -> Unit,
) {
    // Every role other than USER is drawn in the planner style.
    val isUser = message.role == FoodPlannerChatRole.USER
    Card(
        colors = CardDefaults.cardColors(
            containerColor = if (isUser) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
        ),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                if (isUser) "شما" else "برنامه‌ریز غذا",
                fontWeight = FontWeight.Bold,
                fontSize = 12.sp,
            )
            Text(message.text, lineHeight = 21.sp)
            // Follow-up questions are shown only on planner messages, even if a user message
            // carries some.
            if (!isUser && message.questions.isNotEmpty()) {
                Text(
                    "برای ادامه به این پرسش‌ها پاسخ دهید:",
                    fontWeight = FontWeight.Bold,
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Questions are numbered from 1 in list order.
                message.questions.forEachIndexed { index, question ->
                    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                        Text(
                            "${index + 1}. $question",
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                            fontSize = 13.sp,
                            lineHeight = 20.sp,
                        )
                    }
                }
            }
            // A plan card is drawn for any message with a plan. Whether its apply button appears
            // is decided by the canApply value computed by the caller.
            message.plan?.let { plan ->
                FoodPlannerPlanCard(plan, canApply = canApply, onApply = onApply)
            }
        }
    }
}

/**
 * Shows a plan draft: headline, reasons, the meals for each day, supplement columns and an
 * optional apply button.
 */
@Composable
private fun FoodPlannerPlanCard(plan: AiFoodPlannerChatPlan, canApply: Boolean, onApply: () -> Unit) {
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer)) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(9.dp), horizontalAlignment = Alignment.Start) {
            Text("پیش‌نویس برنامه هفت‌روزه", fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
            Text(plan.headline, fontWeight = FontWeight.Bold)
            Text("چرا این پیشنهاد تغییر کرد", fontWeight = FontWeight.Bold, fontSize = 12.sp)
            // Each reason becomes its own bullet line, in list order.
            plan.rationale.forEach { reason -> Text("• $reason", fontSize = 12.sp, lineHeight = 18.sp) }
            plan.days.forEach { day ->
                Column(verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.Start) {
                    Text(day.label, fontWeight = FontWeight.Bold)
                    // Meal numbering restarts at 1 for each day. An unknown slot key is shown as
                    // it is.
                    day.meals.forEachIndexed { mealIndex, meal ->
                        Text(
                            "${mealIndex + 1}. ${mealSlotLabel(meal.slot)} · ${meal.name} · ${meal.portion}",
                            fontSize = 12.sp,
                            lineHeight = 18.sp,
                        )
                        // Blank notes add no line, so meals without notes stay compact.
                        if (meal.notes.isNotBlank()) {
                            Text(meal.notes, fontSize = 11.sp, color = MaterialTheme.colorScheme.onTertiaryContainer)
                        }
                    }
                }
            }
            // The whole supplement section, including its disclaimer, is skipped when the list is
            // empty.
            if (plan.supplements.isNotEmpty()) {
                Text("پیشنهادهای شخصی مکمل و زمان مصرف", fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
                Text(
                    "این موارد فقط پیشنهاد قابل بررسی هستند و تا تأیید شما در برنامه ذخیره نمی‌شوند.",
                    color = MaterialTheme.colorScheme.onTertiaryContainer,
                    fontSize = 11.sp,
                    lineHeight = 17.sp,
                )
                // Five columns of 176dp plus four 8dp gaps make 912dp, wider than a phone screen,
                // so the row scrolls sideways.
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    foodPlannerSupplementTimings.forEach { timing ->
                        val items = plan.supplements.filter { it.timing == timing }
                        Card(
                            modifier = Modifier.width(176.dp),
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                        ) {
                            Column(
                                modifier = Modifier.padding(10.dp),
                                verticalArrangement = Arrangement.spacedBy(7.dp),
                                horizontalAlignment = Alignment.Start,
                            ) {
                                Text(foodPlannerTimingLabel(timing), fontWeight = FontWeight.Bold, fontSize = 12.sp)
                                // An empty column shows a dash, so all five columns always appear
                                // whatever the plan contains.
                                if (items.isEmpty()) {
                                    Text("—", color = MaterialTheme.colorScheme.onSurfaceVariant)
                                } else {
                                    items.forEach { item ->
                                        Column(verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
                                            Text(item.name, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                                            // amount, unit and timeOfDay are joined without
                                            // labels, so empty values leave bare spaces or
                                            // separators.
                                            Text("${item.amount} ${item.unit} · ${item.timeOfDay}", fontSize = 11.sp)
                                            Text(foodPlannerFrequencyLabel(item.frequency), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 10.sp)
                                            if (item.notes.isNotBlank()) {
                                                Text(item.notes, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 10.sp, lineHeight = 14.sp)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The button only calls onApply; deciding which plan to save is left to the caller.
            if (canApply) {
                Button(onClick = onApply, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsFoodPlannerScreen.applyFoodPlanLabel)
            }
            Text(
                "این پیش‌نویس هنوز ذخیره نشده است و فقط با تأیید شما جایگزین برنامه فعلی می‌شود.",
                fontSize = 11.sp,
                lineHeight = 17.sp,
                color = MaterialTheme.colorScheme.onTertiaryContainer,
            )
        }
    }
}

/**
 * Unknown slot keys fall through and are shown raw.
 */
private fun mealSlotLabel(slot: String): String = when (slot) {
    "breakfast" -> "صبحانه"
    "lunch" -> "ناهار"
    "dinner" -> "شام"
    "snack" -> "میان‌وعده"
    else -> slot
}

/**
 * Any key other than the four listed, including "anytime", gets the shared catch-all label.
 */
private fun foodPlannerTimingLabel(timing: String): String = when (timing) {
    "after_waking" -> "بعد از بیدار شدن"
    "before_exercise" -> "قبل از تمرین"
    "after_exercise" -> "بعد از تمرین"
    "before_sleep" -> "قبل از خواب"
    else -> "سایر زمان‌ها"
}

/**
 * Unknown frequency keys are shown raw instead of being mapped.
 */
private fun foodPlannerFrequencyLabel(frequency: String): String = when (frequency) {
    "daily" -> "هر روز"
    "training_days" -> "روزهای تمرین"
    "weekly" -> "هفتگی"
    "as_needed" -> "در صورت نیاز"
    else -> frequency
}
