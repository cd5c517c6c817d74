/*
 * Builds the workout planner screen: a scrolling list of intro, profile, free-plan, credit and
 * chat items above a message input bar. WorkoutPlannerScreen works out from the account and
 * billing whether sending is allowed, then fills the list directly and through
 * buildWorkoutPlannerItems. Plan drafts from the chat appear in PlannerChatPlanCard, and each
 * exercise goes through PlannerChatExerciseRow. Exercises that match no known ExerciseType can be
 * approved as custom or sent back for an alternative. All state comes in as parameters, and every
 * user action goes back out through callbacks; only the input text is held locally.
 */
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import com.torvalia.app.data.AiWorkoutPlannerChatPlan
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.OutlinedButton
import androidx.compose.ui.Alignment
import com.torvalia.app.data.AiWorkoutPlannerChatExercise
import androidx.compose.material3.ElevatedCard
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import com.torvalia.app.model.WorkoutDay

/**
 * Stateless except for the input text and the scroll state. Credit, configuration and generation
 * status come from account, billing and state, and each action is reported through a callback. The
 * list is ordered as: header row, optional presets, chat titles, weekly memory card, the gating
 * notices, the shared planner items, the latest draft, the status fallback, the one-shot response,
 * and finally the input bar pinned under the list.
 */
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
    onGenerate: (String) -> Unit,
    onApplyPlan: () -> Unit,
) {
    // The draft text survives recomposition but not leaving the composition. It is cleared only
    // after a successful send.
    val input = remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    // A null price means the key "workout_planner" has no entry in commandPrices. That leaves
    // costRials null and canAfford false, so sending stays disabled.
    val price = billing.commandPrices["workout_planner"]
    val costRials = price?.chargeRials
    // True only with an account and a known price, and the balance must cover the charge. For
    // example, a balance of 5000 against a charge of 3000 passes, while 2000 against 3000 does
    // not. A balance exactly equal to the charge also passes.
    val canAfford = account != null && costRials != null && account.creditBalanceRials >= costRials
    // Separate from canAfford. This is true only for a zero or negative balance, whereas canAfford
    // can be false with a positive balance that is below the price.
    val isOutOfCredits = account != null && account.creditBalanceRials <= 0L
    // All four conditions must hold. A missing profile, an unconfigured service, too little credit
    // or a request already running each disable the send button.
    val sendEnabled = profile != null && state.isConfigured && canAfford && !state.isGenerating

    // Keep the newest chat content in view.
    LaunchedEffect(state.chatMessages.size, state.isGenerating, state.errorMessage) {
        // The effect reruns whenever the message count, the generating flag or the error changes.
        // The scroll is skipped when there is nothing to show yet.
        if (state.chatMessages.isNotEmpty() || state.isGenerating || state.errorMessage != null) {
            listState.animateChatToBottom()
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top,
    ) {
        // weight(1f) gives the list the height the input bar below does not use, so the bar stays
        // on screen however long the list grows.
        LazyColumn(
            modifier = Modifier.weight(1f),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 22.dp, bottom = 16.dp),
            reverseLayout = false,
            userScrollEnabled = true,
        ) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedButton(onClick = onBack, content = WorkoutPlannerScreenSingletons.backLabel)
                    Spacer(Modifier.weight(1f))
                    // The credit button in the header opens the shop, not the profile.
                    ProfileTokenButton(account = account, onClick = onOpenShop)
                }
            }
            // With showPresets true, the presets are listed here and hideFreePlans is passed as
            // true below. This keeps the free plans from being listed a second time inside
            // buildWorkoutPlannerItems.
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
                // Items are keyed by preset id. Lazy list keys must be unique across the whole
                // list, including the chat message keys added later.
                items(presetPlans, key = { it.id }) { preset ->
                    FreePresetCard(
                        preset = preset,
                        onClick = { onApplyPreset(preset.id) },
                    )
                }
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
            // The weekly memory card needs a non-null account, so it is left out for signed-out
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

            // This notice appears only when the profile and service are ready and only credit is
            // missing. Cases with a missing profile or service get their own messages elsewhere.
            if (profile != null && state.isConfigured && !canAfford) {
                item {
                    Text(
                        text = "برای اجرای این گفت‌وگو باید به اندازه هزینه اقدام، اعتبار داشته باشید. این مبلغ پیش‌اپرداخت و به صورت کامل مصرف می‌شود.",
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            // The one-shot plan's card, the profile, the free plans (when the presets above are not
            // shown), the credit, then the chat messages, the progress and the error.
            buildWorkoutPlannerItems(
                account = account,
                profile = profile,
                weeklyProgram = program,
                freePlans = presetPlans,
                state = state,
                hideFreePlans = showPresets,
                showCancel = false,
                onGenerate = { onGenerate(input.value.trim()) },
                onRetry = { onGenerate(input.value.trim()) },
                onCancel = onBack,
                onSave = onOpenProfile,
                onFreePlanClick = onApplyPreset,
                onChatAction = {},
                userMessageBubble = { message, _, _ -> PlannerChatBubble(message) },
                assistantMessageBubble = { message, _, _ -> PlannerChatBubble(message) },
            )

            // Only the last chat message's plan is previewed. Earlier drafts are not rendered
            // here, and nothing is added when the last message carries no plan.
            state.chatMessages.lastOrNull()?.plan?.let { draft ->
                item {
                    WorkoutPlanPreview(
                        plan = draft,
                        approvedKeys = state.approvedCustomExerciseKeys,
                        onOpenMoveDetails = onOpenMoveDetails,
                        onApproveCustomExercise = onApproveCustomExercise,
                        onRequestAlternative = onRequestAlternative,
                    )
                }
                // This button is always enabled, unlike the one inside PlannerChatPlanCard, which
                // waits for unknown exercises to be resolved. The preview below hides that inner
                // button.
                item {
                    Button(
                        onClick = onApply,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = true,
                    ) { Text("ثبت این برنامه در برنامه هفتگی") }
                }
            }

            when {
                // Only the first matching branch adds an item. So a missing profile hides the
                // out-of-credit bubble, and running out of credit hides the not-configured notice.
                profile == null -> item { EmptyState(Icons.Rounded.Person, "برای کاربر میز داده‌ای ندارید. سپس فرآیند به سرور منتقل می‌شود.") }
                isOutOfCredits -> item {
                    PlannerReplyBubble(
                        content = "با سلام. اعتبار گفت‌وگو با کارشناس تمام شده است. لطفاً برای ادامه گفت‌وگو، اعتبار بخرید.",
                        isUser = false,
                    )
                }
                !state.isConfigured -> item { EmptyState(Icons.Rounded.AutoAwesome, "بکند برنامه‌ریز هنوز ناپایدار است.") }
            }

            // The one-shot response is shown only while no request is running. Its day rows and
            // apply button share the same null and generating checks.
            val summary = state.response?.headline
            if (summary != null && !state.isGenerating) {
                item {
                    Text(
                        text = summary,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(4.dp),
                    )
                }
                // The one-shot plan's days, and the button that makes it the weekly program.
                state.response?.days?.forEach { day ->
                    item {
                        // Unknown day or exercise ids fall back to the raw id. For example, a day
                        // with id "d1" holding exercise "x" with 3 sets of 10 would read "d1: x
                        // 3×10".
                        Text(
                            "${WorkoutDay.fromId(day.dayId)?.title ?: day.dayId}: " +
                                day.exercises.joinToString(" · ") { "${ExerciseType.fromId(it.exerciseId)?.title ?: it.exerciseId} ${it.sets}×${it.reps}" },
                            fontSize = 12.sp,
                        )
                    }
                }
                // This applies the one-shot response through onApplyPlan, which is separate from
                // onApply used for the chat draft above.
                item {
                    Button(onClick = onApplyPlan, modifier = Modifier.fillMaxWidth()) { Text("تأیید و اعمال برنامه") }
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
            // Typing is capped at 1200 characters by take(1200), so longer pastes are cut rather
            // than refused. Editing needs a profile, but sending needs more: see sendEnabled.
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
                                // The message is sent already trimmed, and the field is cleared
                                // only after onSend. A blank or disabled send leaves the typed
                                // text in place.
                                onSend(m)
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
            // The hint follows the same order as sendEnabled: the profile first, then
            // configuration, then credit. Only the first missing requirement is named.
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

// Asks the user to complete a fitness profile when none exists; otherwise shows its summary.
@Composable
private fun LazyItemScope.WorkoutPlannerItem(
    profile: FitnessProfile?,
    program: WeeklyProgram,
    onClick: () -> Unit,
) {
    // Without a profile, the card offers a button that runs onClick, which
    // buildWorkoutPlannerItems wires to the profile callback.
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
        // The summary is shown with the program's scheduled day count as the current plan length.
        PlannerProfileSummary(profile, program.scheduledDayCount)
    }
}

@Composable
private fun PlannerSubmitButton(
    enabled: Boolean,
    onSubmit: (String) -> Unit,
    state: MutableState<String>,
) {
    val query = state.value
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
    val query = state.value.trim()
    if (query.isNotBlank()) {
        state.value = ""
        onSubmit(query)
    }
}

/**
 * Renders one chat message as a card whose colour depends on whether the user sent it. Assistant
 * messages can add numbered follow-up questions and a plan card. The plan callbacks are passed
 * through unchanged to PlannerChatPlanCard.
 */
@Composable
internal fun WorkoutPlannerChatBubble(
    message: WorkoutPlannerChatMessage,
    isEditable: Boolean,
    validationErrorExerciseKeys: Set<String>,
    onOpenExerciseDetail: (ExerciseType) -> Unit,
    onAddExercise: (String, Int, String) -> Unit,
    onReplaceExercise: (String, Int, String) -> Unit,
    onRetryAiPlannerChat: () -> Unit
) {
    // Any role other than USER is drawn as the planner.
    val isUser = message.role == WorkoutPlannerChatRole.USER

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = if (isUser) {
                MaterialTheme.colorScheme.primaryContainer
            } else {
                MaterialTheme.colorScheme.surfaceVariant
            }
        )
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp)
        ) {
            FarsiText(
                text = if (isUser) "شما" else "برنامه‌ریز تمرین",
                fontWeight = FontWeight.Bold,
                fontSize = 12.sp
            )
            FarsiText(
                text = message.text,
                lineHeight = 21.sp
            )

            // Questions are listed only on planner messages. A user message with questions shows
            // just its text.
            if (!isUser && message.questions.isNotEmpty()) {
                FarsiText(
                    text = "برای ادامه به این پرسش‌ها پاسخ دهید:",
                    fontWeight = FontWeight.Bold,
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // Numbering starts at 1, so the first question reads "1. …".
                message.questions.forEachIndexed { index, question ->
                    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                        FarsiText(
                            text = "${index + 1}. $question",
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                            fontSize = 13.sp,
                            lineHeight = 20.sp
                        )
                    }
                }
            }

            // A message without a plan ends after its text and questions.
            message.plan?.let { plan ->
                PlannerChatPlanCard(
                    plan = plan,
                    isEditable = isEditable,
                    validationErrorExerciseKeys = validationErrorExerciseKeys,
                    onOpenExerciseDetail = onOpenExerciseDetail,
                    onAddExercise = onAddExercise,
                    onReplaceExercise = onReplaceExercise,
                    onRetryAiPlannerChat = onRetryAiPlannerChat
                )
            }
        }
    }
}

/**
 * Works out whether the draft may be applied, then delegates to the lower-level
 * PlannerChatPlanCard overload. onRetryAiPlannerChat becomes the apply action. onAddExercise is
 * called from each row's custom-confirm button, and onReplaceExercise from its alternative button.
 */
@Composable
private fun PlannerChatPlanCard(
    plan: AiWorkoutPlannerChatPlan,
    isEditable: Boolean,
    validationErrorExerciseKeys: Set<String>,
    onOpenExerciseDetail: (ExerciseType) -> Unit,
    onAddExercise: (String, Int, String) -> Unit,
    onReplaceExercise: (String, Int, String) -> Unit,
    onRetryAiPlannerChat: () -> Unit
) {
    // Every exercise of every day has a resolved id matching a known exercise or a key in the given set.
    val resolved = plan.days.all { day ->
        day.exercises.withIndex().all { (index, exercise) ->
            exercise.resolvedExerciseId?.let { ExerciseType.fromId(it) } != null ||
                workoutPlannerExerciseKey(day.dayId, index, exercise.exerciseName) in validationErrorExerciseKeys
        }
    }
    // canApply is false as soon as one row neither resolves to a known ExerciseType nor has its
    // key in validationErrorExerciseKeys. For example, if two exercises are resolved and one is
    // unknown and absent from the set, the button is disabled with the label asking to settle
    // unknown moves first.
    PlannerChatPlanCard(
        plan = plan,
        showApplyButton = isEditable,
        onApply = onRetryAiPlannerChat,
        canApply = resolved,
        selectedExerciseKeys = validationErrorExerciseKeys,
        onExerciseToggle = onOpenExerciseDetail,
        onExerciseChange = onAddExercise,
        onExerciseRemove = onReplaceExercise
    )
}

/**
 * Shows one numbered exercise line. Known exercises get a details button; unknown ones get a
 * warning plus alternative and custom-confirm buttons. chatId receives the day id from
 * PlannerChatPlanCard, so callbacks get (dayId, index, exerciseName).
 */
@Composable
private fun PlannerChatExerciseRow(
    chatId: String,
    index: Int,
    exercise: AiWorkoutPlannerChatExercise,
    isConfirmed: Boolean,
    onClick: (ExerciseType) -> Unit,
    onConfirm: (String, Int, String) -> Unit,
    onEdit: (String, Int, String) -> Unit,
) {
    // A null resolved id or an id ExerciseType.fromId does not know both leave resolvedType null
    // and switch the row to its unresolved form.
    val resolvedType = exercise.resolvedExerciseId?.let { ExerciseType.fromId(it) }
    // Per-set rep targets take precedence over the single reps value. For example, index 0,
    // "Squat", 3 sets and targets [10, 8, 6] give "1. Squat · 3 ست · 10 / 8 / 6 تکرار"; with no
    // targets and reps 12, the line ends in "12 تکرار".
    val rowText = buildString {
        append("${index + 1}. ${exercise.exerciseName} · ${exercise.sets} ست")
        val targets = exercise.repTargets
        if (targets.isNotEmpty()) append(" · ${targets.joinToString(" / ")} تکرار")
        else append(" · ${exercise.reps} تکرار")
    }
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 3.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(rowText, fontSize = 12.sp, modifier = Modifier.weight(1f), lineHeight = 18.sp)
            if (resolvedType != null) {
                TextButton(onClick = { onClick(resolvedType) }, content = WorkoutPlannerScreenSingletons.detailsLabel)
            }
        }
        // Resolved rows never show these buttons, so custom approval and alternatives apply only
        // to unknown exercises.
        if (resolvedType == null) {
            Text(
                "این حرکت با نام یا شناسهٔ فعلی در فهرست سازگار اپ پیدا نشد.",
                fontSize = 11.sp,
                color = MaterialTheme.colorScheme.error,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                OutlinedButton(onClick = { onEdit(chatId, index, exercise.exerciseName) }, content = WorkoutPlannerScreenSingletons.suggestAlternativeLabel)
                // Once confirmed, the button stays disabled and its label changes, so the same row
                // cannot be approved twice from here.
                Button(
                    onClick = { onConfirm(chatId, index, exercise.exerciseName) },
                    enabled = !isConfirmed,
                ) {
                    Text(if (isConfirmed) "حرکت سفارشی تأیید شد" else "ثبت سفارشی")
                }
            }
        }
    }
}

// Text here is the package's Farsi-aware Text composable.
@Composable
private fun FreeWorkoutPlansCard(
    plans: List<FreeWorkoutPlan>,
    onUsePlan: (String) -> Unit,
) {
    // Shows each free plan with its title, difficulty, description and counts. Each plan's button
    // hands its id to onUsePlan.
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
            // An empty list leaves only the card's title and description.
            plans.forEach { plan ->
                Card(
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
                ) {
                    Column(
                        modifier = Modifier.padding(13.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                            Text(plan.title, fontWeight = FontWeight.Bold)
                            Text(plan.difficulty, color = MaterialTheme.colorScheme.primary, fontSize = 12.sp)
                        }
                        Text(plan.description, fontSize = 13.sp, lineHeight = 19.sp)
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

private fun freeWorkoutPlanSelected(onSelect: (String) -> Unit, plan: FreeWorkoutPlan) {
    onSelect(plan.id)
}

/**
 * Summarises the profile that the planner will use.
 */
@Composable
private fun PlannerProfileSummary(profile: FitnessProfile, planDays: Int) {
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
        Column(Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Text("ورودی‌های برنامه‌ریز", fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
            Text("هدف: ${profile.goal.label} · سطح: ${profile.experience.label}")
            // Training days are sorted by enum ordinal, whatever order the profile stored them in.
            Text("روزهای تمرین: ${profile.trainingDays.sortedBy { it.ordinal }.joinToString("، ") { it.title }}")
            // Labelled equipment and custom equipment are joined. When both are empty, the list
            // becomes the single body-weight entry.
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
    userMessageBubble: @Composable (
        WorkoutPlannerChatMessage,
        Boolean,
        (WorkoutPlannerChatMessage) -> Unit
    ) -> Unit,
    assistantMessageBubble: @Composable (
        WorkoutPlannerChatMessage,
        Boolean,
        (WorkoutPlannerChatMessage) -> Unit
    ) -> Unit
) {
    // Items are added in a fixed order: intro card with generate button, profile item, optional
    // free plans, credit card, chat messages, progress indicator, and error card. The caller's own
    // items appear before and after these in the same list.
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
        // A null program is replaced by a default WeeklyProgram, so the profile summary always has
        // a day count to show.
        WorkoutPlannerItem(profile, weeklyProgram ?: WeeklyProgram(), onSave)
    }

    // Free plans are hidden when the caller already lists presets itself.
    if (!hideFreePlans) {
        item {
            FreeWorkoutPlansCard(
                plans = freePlans,
                onUsePlan = onFreePlanClick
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
                // A missing account is shown as a balance of 0.
                Text("اعتبار فعلی: ${account?.creditBalanceRials ?: 0L} ریال")
                Text(
                    "هر پیام برنامه‌ریز که به سرویس ارسال شود هزینهٔ سرویس را مصرف می‌کند؛ برنامه فقط بعد از تأیید شما ذخیره می‌شود.",
                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                    fontSize = 12.sp,
                    lineHeight = 18.sp
                )
                if (showCancel) {
                    TextButton(onClick = onCancel) { CancelButtonLabel() }
                }
            }
        }
    }

    // Each message is keyed by its id, so ids must be unique within the list. Messages with the
    // USER role go to userMessageBubble and all others to assistantMessageBubble, each with the
    // generating flag and onChatAction.
    items(
        items = state.chatMessages,
        key = { message -> message.id }
    ) { message ->
        if (message.role == WorkoutPlannerChatRole.USER) {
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

    // The progress item sits after the last message while a request runs.
    if (state.isGenerating) {
        item {
            GeneratingIndicatorItem()
        }
    }

    // The error card is added only when errorMessage is non-null, and it follows the progress item
    // if both are present.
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

@Composable
private fun LazyItemScope.CancelButtonLabel() {
    Text(
        text = "انصراف",
        color = MaterialTheme.colorScheme.onSecondaryContainer
    )
}

// The plan card body: the headline, the rationale list,
// each day with its exercise rows, the optional confirm button and the pending note.
@Composable
private fun PlannerChatPlanCard(
    plan: AiWorkoutPlannerChatPlan,
    showApplyButton: Boolean,
    canApply: Boolean,
    selectedExerciseKeys: Set<String>,
    onApply: () -> Unit,
    onExerciseToggle: (ExerciseType) -> Unit,
    onExerciseChange: (String, Int, String) -> Unit,
    onExerciseRemove: (String, Int, String) -> Unit,
) {
    val cardPadding = 12.dp
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer)) {
        Column(
            modifier = Modifier.padding(cardPadding),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text("پیش‌نویس برنامه", fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
            Text(plan.headline, fontWeight = FontWeight.Bold)
            Text("چرا این پیشنهاد تغییر کرد", fontWeight = FontWeight.Bold, fontSize = 12.sp)
            plan.rationale.forEach { line -> Text("• $line", fontSize = 12.sp, lineHeight = 18.sp) }
            // Days are shown in the plan's order. A day id WorkoutDay.fromId does not know is
            // shown as the raw id.
            plan.days.forEach { day ->
                Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                    val dayTitle = WorkoutDay.fromId(day.dayId)?.title ?: day.dayId
                    Text(dayTitle, fontWeight = FontWeight.Bold)
                    Text(day.focus, color = MaterialTheme.colorScheme.onTertiaryContainer, fontSize = 12.sp)
                    // The confirmed flag is looked up with the same key that the resolution check
                    // in the other overload uses, built from day id, row index and exercise name.
                    // Renaming or reordering a row therefore changes its key.
                    day.exercises.forEachIndexed { index, exercise ->
                        PlannerChatExerciseRow(
                            chatId = day.dayId,
                            index = index,
                            exercise = exercise,
                            isConfirmed = selectedExerciseKeys.contains(
                                workoutPlannerExerciseKey(day.dayId, index, exercise.exerciseName)
                            ),
                            onClick = onExerciseToggle,
                            onConfirm = onExerciseChange,
                            onEdit = onExerciseRemove
                        )
                    }
                }
            }

            // With showApplyButton false, only the pending note is shown under the days, and
            // canApply is ignored.
            if (showApplyButton) {
                Button(onClick = onApply, modifier = Modifier.fillMaxWidth(), enabled = canApply) {
                    Text(if (canApply) "تأیید و اعمال برنامه" else "ابتدا حرکت‌های ناشناخته را تعیین کنید")
                }
            }
            Text("این پیش‌نویس هنوز ذخیره نشده است. با تأیید شما برنامهٔ فعلی جایگزین می‌شود.", fontSize = 11.sp, color = MaterialTheme.colorScheme.onTertiaryContainer, lineHeight = 17.sp)
        }
    }
}

// The latest chat draft; the screen's own button below it applies the plan.
@Composable
private fun WorkoutPlanPreview(
    plan: AiWorkoutPlannerChatPlan,
    approvedKeys: Set<String>,
    onOpenMoveDetails: (ExerciseType) -> Unit,
    onApproveCustomExercise: (String, Int, String) -> Unit,
    onRequestAlternative: (String, Int, String) -> Unit,
) {
    // The inner apply button is turned off here, so applying goes through the screen's own button.
    // approvedKeys marks rows as already confirmed.
    PlannerChatPlanCard(
        plan = plan,
        showApplyButton = false,
        canApply = false,
        selectedExerciseKeys = approvedKeys,
        onApply = {},
        onExerciseToggle = onOpenMoveDetails,
        onExerciseChange = onApproveCustomExercise,
        onExerciseRemove = onRequestAlternative,
    )
}
