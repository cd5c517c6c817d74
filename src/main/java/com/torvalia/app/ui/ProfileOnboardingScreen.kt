/*
 * Runs a chat-style questionnaire that builds a training profile and ends with a review card for
 * confirming or restarting it. All conversation data arrives in ProfileOnboardingUiState and every
 * user action leaves through a callback, so the screen itself keeps only the text field,
 * microphone status and scroll position. Voice input goes from the mic button to
 * requestSpeechInput, through the permission launcher when needed, then to startSpeechInput and
 * the speech launcher. The recognized text is added to the field rather than sent, so the user
 * still presses the submit button. Once state.isComplete is set, ProfileOnboardingReviewCard shows
 * the draft through ProfileReviewLine and formatNumber.
 */
package com.torvalia.app.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.speech.RecognizerIntent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.torvalia.app.R
import com.torvalia.app.data.AppLanguage
import com.torvalia.app.data.ProfileOnboardingDraft
import com.torvalia.app.model.WorkoutDay
import java.util.Locale

// Week order used to sort the training days in the review card (week starts on Saturday).
private val iranWeekOrder = listOf(
    WorkoutDay.SATURDAY,
    WorkoutDay.SUNDAY,
    WorkoutDay.MONDAY,
    WorkoutDay.TUESDAY,
    WorkoutDay.WEDNESDAY,
    WorkoutDay.THURSDAY,
    WorkoutDay.FRIDAY
)

/**
 * onStart is called once when the screen enters composition. The other callbacks only report user
 * actions and expect the caller to push a new state back in.
 */
@Composable
fun ProfileOnboardingScreen(
    state: ProfileOnboardingUiState,
    onStart: () -> Unit,
    onSend: (String) -> Unit,
    onSkip: () -> Unit,
    onConfirm: () -> Unit,
    onRestart: () -> Unit,
    onBack: () -> Unit,
    onManualProfile: () -> Unit = {},
    speechLocaleTag: String = AppLanguage.PERSIAN.speechLocaleTag
) {
    val context = LocalContext.current
    // The draft answer is capped at 600 characters on both the typing path and the speech path.
    var input by remember { mutableStateOf("") }
    // Stays true from the moment the recognizer is launched until its result returns, which
    // disables the mic button and blocks a second launch.
    var listening by remember { mutableStateOf(false) }
    // Set while the microphone permission dialog is shown, so speech input starts only after a request from the mic button.
    var awaitingPermission by remember { mutableStateOf(false) }
    // Status line under the text field. Any keystroke clears it, so speech feedback never outlives
    // a manual edit.
    var micMessage by remember { mutableStateOf<String?>(null) }
    val listState = rememberLazyListState()
    // Input is blocked while a reply is pending or the flow is done, and otherwise only while
    // questions remain or a correction is requested. For example, with totalQuestions 8 and
    // currentQuestionIndex 8, input stays off unless awaitingAiCorrection is true.
    val canInput = !state.isSending &&
        !state.isComplete &&
        (state.currentQuestionIndex < state.totalQuestions || state.awaitingAiCorrection)

    val speechLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        listening = false
        // Only the first hypothesis is used, matching EXTRA_MAX_RESULTS of 1. A cancelled
        // recognizer returns no data, which becomes an empty string and takes the blank-speech
        // branch.
        val spokenText = result.data
            ?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            ?.firstOrNull()
            .orEmpty()
            .trim()
        if (spokenText.isBlank()) {
            micMessage = "گفتار قابل تشخیص نبود؛ دوباره تلاش کنید."
        } else {
            input = listOf(input.trim(), spokenText)
                .filter { it.isNotBlank() }
                .joinToString(" ")
                .take(600)
            micMessage = "متن آماده است؛ آن را بررسی کنید و سپس ثبت پاسخ را بزنید."
        }
    }

    // Declared before permissionLauncher so that the permission callback can call it after a
    // grant.
    fun startSpeechInput() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, speechLocaleTag)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, speechLocaleTag)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
            .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false)
            .putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true)
            .putExtra(RecognizerIntent.EXTRA_PROMPT, "پاسخ خود را بگویید")
        // With no activity to handle the intent, the launch would throw. Returning here also
        // leaves listening false, so the mic stays usable.
        if (intent.resolveActivity(context.packageManager) == null) {
            micMessage = "تشخیص گفتار روی این گوشی در دسترس نیست."
            return
        }
        // Set before launching so the mic button is disabled at once, even before the recognizer
        // appears.
        listening = true
        micMessage = "در حال شنیدن…"
        speechLauncher.launch(intent)
    }

    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted && awaitingPermission) {
            // Speech starts only when this grant answers a request made by requestSpeechInput.
            startSpeechInput()
        }
        if (!granted) {
            // A denial always shows the hint, whether or not the request came from the mic button.
            micMessage = "برای استفاده از میکروفون، دسترسی صدا را فعال کنید."
        }
        // Cleared on both outcomes so a later grant cannot start speech on its own.
        awaitingPermission = false
    }

    fun requestSpeechInput() {
        // Repeats the button's enabled check, so a call arriving while input is locked or a
        // recognizer is running does nothing.
        if (!canInput || listening) return
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            startSpeechInput()
            return
        }
        // The flag must be set before launching, because the callback reads it to decide whether
        // to start listening.
        awaitingPermission = true
        permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
    }

    // Routes the system back gesture to the same callback as the top bar button.
    BackHandler(onBack = onBack)

    LaunchedEffect(Unit) { onStart() }
    // Keyed on the values that add or remove chat rows, so every new message, pending bubble,
    // error card or review card scrolls the list.
    LaunchedEffect(
        state.messages.size,
        state.isSending,
        state.isComplete,
        state.errorMessage
    ) {
        // Skips scrolling on an empty chat, where there is nothing to scroll to.
        if (state.messages.isNotEmpty() || state.isSending || state.errorMessage != null) {
            listState.animateChatToBottom()
        }
    }

    Scaffold(
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                TextButton(onClick = onBack) { Text("بازگشت") }
                Text(
                    "ساخت پروفایل اولیه",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )
                // A third element for SpaceBetween, so the title sits in the middle gap instead of
                // being pushed to the end edge.
                Spacer(Modifier.height(1.dp))
            }
        },
        bottomBar = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .imePadding()
                    .navigationBarsPadding()
                    .padding(12.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Typed text is truncated to the same 600-character limit that the speech path
                // applies.
                OutlinedTextField(
                    value = input,
                    onValueChange = {
                        input = it.take(600)
                        micMessage = null
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = canInput,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Text
                    ),
                    trailingIcon = {
                        IconButton(
                            enabled = canInput && !listening,
                            onClick = ::requestSpeechInput
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.ic_mic),
                                contentDescription = if (listening) "در حال شنیدن" else "گفتن پاسخ"
                            )
                        }
                    },
                    placeholder = { Text("پاسخ شما") },
                    maxLines = 3
                )
                micMessage?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }

                // Trims before sending and clears the field before onSend, so the answer is gone
                // from the box once it is handed off. The button is disabled for blank input.
                Button(
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        val text = input.trim()
                        if (text.isNotEmpty()) {
                            input = ""
                            onSend(text)
                        }
                    },
                    enabled = input.isNotBlank() && canInput
                ) {
                    Text(
                        when {
                            // isSending is checked first, so the pending label wins even during a
                            // correction round.
                            state.isSending -> "در حال بررسی…"
                            state.awaitingAiCorrection -> "ارسال پاسخ اصلاحی"
                            else -> "ثبت پاسخ"
                        }
                    )
                }
                // Skipping also discards any half-typed answer.
                if (state.canSkipCurrentQuestion && !state.isSending && !state.isComplete) {
                    TextButton(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            input = ""
                            onSkip()
                        }
                    ) { Text("رد کردن این سؤال") }
                }
                // The manual fallback appears when the service is not configured or the last step
                // failed, but never during a request or after completion.
                if ((!state.isConfigured || state.errorMessage != null) && !state.isSending && !state.isComplete) {
                    OutlinedButton(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = onManualProfile
                    ) { Text("ساخت پروفایل به صورت دستی") }
                }
            }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            state = listState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Each message in state.messages becomes one bubble, in list order.
            items(state.messages) { message ->
                ProfileOnboardingMessageBubble(message)
            }
            // A temporary assistant bubble that exists only while isSending is true. It is never
            // added to state.messages.
            if (state.isSending) item {
                ProfileOnboardingMessageBubble(
                    ProfileOnboardingMessage(ProfileOnboardingMessageRole.ASSISTANT, "در حال ساخت پرسش بعدی…")
                )
            }
            // The retry button calls onRestart, the same action as the review card's restart.
            state.errorMessage?.let { error ->
                item {
                    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
                        Column(
                            modifier = Modifier.padding(14.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(error, color = MaterialTheme.colorScheme.onErrorContainer)
                            OutlinedButton(onClick = onRestart) { Text("تلاش دوباره") }
                        }
                    }
                }
            }
            // The review card is added as the last real row, after all messages.
            if (state.isComplete) {
                item {
                    ProfileOnboardingReviewCard(
                        draft = state.draft,
                        onConfirm = onConfirm,
                        onRestart = onRestart
                    )
                }
            }
            // Trailing space so the last row is not flush against the bottom bar.
            item { Spacer(Modifier.height(24.dp)) }
        }
    }
}

/**
 * Every nullable field falls back to a dash, so the row layout is the same however many answers
 * were skipped.
 */
@Composable
private fun ProfileOnboardingReviewCard(
    draft: ProfileOnboardingDraft,
    onConfirm: () -> Unit,
    onRestart: () -> Unit
) {
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text("پروفایل آماده بررسی است", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            HorizontalDivider()
            ProfileReviewLine("نام", draft.displayName ?: "—")
            ProfileReviewLine("جنسیت", draft.gender?.label ?: "—")
            ProfileReviewLine("سن", draft.ageYears?.toString() ?: "—")
            ProfileReviewLine("قد", draft.heightCm?.let { "${formatNumber(it)} سانتی‌متر" } ?: "—")
            ProfileReviewLine("وزن فعلی", draft.weightKg?.let { "${formatNumber(it)} کیلوگرم" } ?: "—")
            ProfileReviewLine("درصد چربی بدن", draft.bodyFatPercentage?.let { "${formatNumber(it)}٪" } ?: "—")
            ProfileReviewLine("هدف", draft.goal?.label ?: "—")
            ProfileReviewLine("هدف دوم", draft.secondaryGoal?.label ?: "—")
            ProfileReviewLine("سطح", draft.experience?.label ?: "—")
            ProfileReviewLine("سابقهٔ فعلی", draft.currentTrainingStatus?.label ?: "—")
            ProfileReviewLine("مدت هر جلسه", draft.sessionDurationMinutes?.let { "$it دقیقه" } ?: "—")
            ProfileReviewLine(
                "روزها",
                draft.trainingDays.sortedBy { iranWeekOrder.indexOf(it) }
                    .joinToString("، ") { it.title }.ifBlank { "—" }
            )
            ProfileReviewLine(
                "تجهیزات",
                (draft.equipment.map { it.label } + draft.customEquipment)
                    .joinToString("، ").ifBlank { "بدون وسیله" }
            )
            // Unlike most rows, target weight is left out entirely when it is missing.
            draft.targetWeightKg?.let {
                ProfileReviewLine("وزن هدف", "${formatNumber(it)} کیلوگرم")
            }
            ProfileReviewLine(
                "محدودیت ساختاریافته",
                draft.structuredLimitations.joinToString("، ") { it.label }.ifBlank { "بدون محدودیت" }
            )
            // Free-text limitations are likewise shown only when present.
            draft.optionalLimitations?.let {
                ProfileReviewLine("محدودیت اختیاری", it)
            }
            Text(
                "ذخیره‌سازی فقط با تأیید شما انجام می‌شود.",
                style = MaterialTheme.typography.bodySmall
            )
            // Saving happens only through this callback. The screen itself never stores the draft.
            Button(
                modifier = Modifier.fillMaxWidth(),
                onClick = onConfirm
            ) { Text("تأیید و ذخیره پروفایل") }
            TextButton(
                modifier = Modifier.fillMaxWidth(),
                onClick = onRestart
            ) { Text("شروع دوباره") }
        }
    }
}

/**
 * The value is declared first and given weight 1f, so it takes the remaining width and wraps,
 * while the label keeps its natural width.
 */
@Composable
private fun ProfileReviewLine(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            value,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.End
        )
        Text("$label: ", fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Whole numbers drop the decimal part: 72.0 becomes "72". Other values keep one decimal: 72.46
 * becomes "72.5".
 */
private fun formatNumber(value: Double): String {
    return if (value % 1.0 == 0.0) {
        value.toInt().toString()
    } else {
        // Locale.US keeps the decimal separator as '.' and the digits ASCII, whatever the device
        // locale.
        String.format(Locale.US, "%.1f", value)
    }
}
