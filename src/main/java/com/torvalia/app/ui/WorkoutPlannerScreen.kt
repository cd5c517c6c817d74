package com.torvalia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Send
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.data.TorvaLiaAccount
import com.torvalia.app.data.TorvaLiaBilling
import com.torvalia.app.domain.FreeWorkoutPlan
import com.torvalia.app.model.ExerciseType
import com.torvalia.app.model.FitnessProfile
import com.torvalia.app.model.WeeklyProgram

@Composable
fun WorkoutPlannerScreen(
    profile: FitnessProfile?,
    program: WeeklyProgram,
    account: TorvaLiaAccount?,
    billing: TorvaLiaBilling,
    state: WorkoutPlannerUiState,
    presetPlans: List<FreeWorkoutPlan>,
    showPresets: Boolean = false,
    onOpenMoveDetails: (ExerciseType) -> Unit,
    onSend: (String) -> Unit,
    onApproveCustomExercise: (requestId: String, rowIndex: Int, exerciseName: String) -> Unit,
    onRequestAlternative: (requestId: String, rowIndex: Int, exerciseName: String) -> Unit,
    onApply: () -> Unit,
    onApplyPreset: (String) -> Unit,
    onOpenProfile: () -> Unit,
    onOpenShop: () -> Unit,
    onBack: () -> Unit,
) {
    val input = remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    val price = billing.commandPrices["workout_planner"]
    val costRials = price?.chargeRials
    // Affordability needs a signed-in account and a price for "workout_planner". With no price it
    // stays false, so sending is blocked. With a charge of 5000, a balance of 5000 can send and
    // 4999 cannot.
    val canAfford = account != null && costRials != null && account.creditBalanceRials >= costRials
    // This ignores the price, so an account at zero or below counts as out of credits even when no
    // price is listed.
    val isOutOfCredits = account != null && account.creditBalanceRials <= 0L
    // Every condition must hold before a message can go out. The send button and its click handler
    // both read this value.
    val sendEnabled = profile != null && state.isConfigured && canAfford && !state.isGenerating

    // Keep the newest chat content in view.
    LaunchedEffect(state.chatMessages.size, state.isGenerating, state.errorMessage) {
        // With nothing to show, the list is left at its current scroll position rather than
        // animated.
        if (state.chatMessages.isNotEmpty() || state.isGenerating || state.errorMessage != null) {
            animateChatToBottom(listState)
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top,
    ) {
        LazyColumn(
            modifier = Modifier.weight(1f),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 22.dp, bottom = 16.dp),
            reverseLayout = false,
            userScrollEnabled = true,
        ) {
            if (showPresets) {
                item {
                    Text(
                        text = "برنامه‌های آماده TorvaLia",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.ExtraBold,
                    )
                }
                item {
                    Text(
                        text = "از بین برنامه‌های اختصاصی پوزجم یکی را انتخاب کنید. در صورت تعویض برنامه، رکورد بازی‌های ساختبدن‌هاب حفظ می‌شود.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Keys come from preset ids. Compose rejects duplicate keys in one LazyColumn, so
                // the ids must be unique within presetPlans.
                items(presetPlans, key = { it.id }) { preset ->
                    FreePresetCard(
                        preset = preset,
                        onClick = { onApplyPreset(preset.id) },
                    )
                }
                // This prompt sits inside the preset block, so it appears only when presets are
                // shown.
                if (profile == null) {
                    item {
                        Text(
                            text = "برای تبدیل برنامه سریع به برنامه هفتگی، ابتدا پروفایل تمرین را کامل کنید.",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                item { Spacer(Modifier.height(6.dp)) }
            }

            item {
                Text(
                    "گفت‌وگو با پوزجم پلنر",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
            item {
                Text(
                    "با یک پیام انگلیسی درخواست خود را بفرستید؛ پوزجم پلنر خودش زبان را تشخیص می‌دهد، پاسخ را به زبان ارسال‌شده ترجمه می‌کند، متن انگلیسی اقدام پرومپت را می‌سازد و در حافظه‌ی فعالیت‌های GPT هفتگی قرار می‌دهد.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The memory card needs the account object, so it is left out entirely for signed-out
            // users.
            if (account != null) {
                item {
                    WeeklyCommandMemoryCard(
                        commandName = "برنامه‌ریز تمرینی",
                        account = account,
                        mark = "برنامه",
                    )
                }
            }
            if (profile == null) {
                item { EmptyState(Icons.Rounded.Person, "برای شروع، پروفایل تمرینی را کامل کنید.") }
            }

            // This notice also appears when no price is listed, because canAfford is false in that
            // case.
            if (profile != null && state.isConfigured && !canAfford) {
                item {
                    Text(
                        text = "برای اجرای این گفت‌وگو باید به اندازه هزینه اقدام، اعتبار داشته باشید. این مبلغ پیش‌اپرداخت و به صورت کامل مصرف می‌شود.",
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            // Message ids are used as lazy keys and must be unique across chatMessages.
            items(state.chatMessages, key = { it.id }) { message ->
                PlannerChatBubble(
                    message = message,
                )
            }

            when {
                // Generation takes precedence over an error, so a stale error stays hidden while a
                // new reply is in progress.
                state.isGenerating -> item {
                    PlannerBusyBubble(
                        message = state.generationMessage ?: "در حال پاسخ و برنامه‌ریزی…",
                    )
                }

                state.errorMessage != null -> item {
                    Text(
                        "خطا در ارتباط با سرور: ${state.errorMessage}",
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }

            // The preview and its apply button appear only once a draft exists. The button itself
            // is never disabled.
            state.generatedPlan?.let { draft ->
                item {
                    WorkoutPlanPreview(
                        plan = draft.plan,
                        profile = profile,
                        requestId = draft.requestId,
                        onOpenMoveDetails = onOpenMoveDetails,
                        onApproveCustomExercise = onApproveCustomExercise,
                        onRequestAlternative = onRequestAlternative,
                    )
                }
                item {
                    Button(
                        onClick = onApply,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = true,
                    ) { Text("ثبت این برنامه در برنامه هفتگی") }
                }
            }

            when {
                // Only the first matching status is shown. A missing profile hides both the
                // out-of-credits and the not-configured messages.
                profile == null -> item { EmptyState(Icons.Rounded.Person, "برای کاربر میز داده‌ای ندارید. سپس فرآیند به سرور منتقل می‌شود.") }
                isOutOfCredits -> item {
                    PlannerReplyBubble(
                        content = "با سلام. اعتبار گفت‌وگو با کارشناس تمام شده است. لطفاً برای ادامه گفت‌وگو، اعتبار بخرید.",
                        isUser = false,
                    )
                }
                !state.isConfigured -> item { EmptyState(Icons.Rounded.AutoAwesome, "بکند برنامه‌ریز هنوز ناپایدار است.") }
            }

            val summary = state.generationSummary
            // The summary is held back while generating so it is not shown next to the busy
            // bubble.
            if (summary != null && !state.isGenerating) {
                item {
                    Text(
                        text = summary,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(4.dp),
                    )
                }
            }
        }

        // Input bar kept below the list and lifted above the keyboard.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .imePadding()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            OutlinedTextField(
                value = input.value,
                onValueChange = {
                    input.value = it.take(1200)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = profile != null,
                label = { Text("پیام") },
                placeholder = { Text("درخواست خود را بنویسید…") },
                trailingIcon = {
                    IconButton(
                        onClick = {
                            val m = input.value.trim()
                            if (sendEnabled && m.isNotBlank() && m.length <= 1200) {
                                // The trimmed text is what gets sent, and whitespace-only input is
                                // never sent.
                                onSend(m)
                                // The field is cleared only after a successful hand-off. A
                                // rejected click keeps the draft.
                                input.value = ""
                            }
                        },
                        enabled = sendEnabled && input.value.isNotBlank(),
                    ) { Icon(Icons.Rounded.Send, contentDescription = "Send") }
                },
                singleLine = false,
                minLines = 2,
                maxLines = 5,
            )
            Text(
                text = when {
                    profile == null -> "برای شروع پروفایل تمرینی را کامل کنید."
                    !state.isConfigured -> "سرویس برنامه‌ریز برای این نسخه تنظیم نشده است."
                    !canAfford -> "برای گفت‌وگو اعتبار لازم است."
                    else -> "بعد از نمایش برنامه، حرکت‌های ناشناخته را جایگزین یا به‌عنوان حرکت سفارشی تأیید کنید."
                },
                modifier = Modifier.padding(horizontal = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
            )
        }
    }
}
