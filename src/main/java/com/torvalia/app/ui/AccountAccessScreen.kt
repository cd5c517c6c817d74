/*
 * Renders the account screen: AccountAccessScreen hands its callbacks to AccountAccessContent,
 * which shows either a signed-in view or a guest view with the login form. The signed-in view has
 * the account card, sign-out, online services, a rewarded-ad card when billing prices one, and
 * deletion. AccountForm keeps all field text and its mode flags in remembered local state and
 * switches between login, registration and password reset. The reset stage itself comes from
 * AccountAuthUiState through the challenge id, phone, completion flag and message. Small private
 * helpers clip each input, store it through the setter lambda they are given, then run the dirty
 * callback (onClearError at every call site). The submit helpers validate locally, with
 * isIranianMobileInput as the phone check, before calling the login, register or reset callback.
 */
package com.torvalia.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torvalia.app.model.WellnessJournal
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import com.torvalia.app.data.TorvaLiaAccount
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import java.util.Locale

/**
 * Entry point that registers the back handler and forwards to AccountAccessContent under new
 * parameter names. All three shop-style actions (services, purchase, subscription) go to
 * onOpenShop, and the workout button reuses onBack. Reset requests go to onRequestPasswordReset,
 * and leaving the reset form goes to onClearPasswordReset. backEnabled drives both the system back
 * handler and the visibility of the outlined workout button.
 */
@Composable
fun AccountAccessScreen(
    state: AccountAuthUiState,
    journal: WellnessJournal,
    backEnabled: Boolean,
    onBack: () -> Unit,
    onLogin: (String, String) -> Unit,
    onRegister: (String, String, String, String, String) -> Unit,
    onRequestPasswordReset: (String) -> Unit,
    onConfirmPasswordReset: (String, String, String, String) -> Unit,
    onClearPasswordReset: () -> Unit,
    onClearError: () -> Unit,
    onLogout: () -> Unit,
    onDeleteAccount: (String) -> Unit,
    onOpenShop: () -> Unit,
    onStartRewardedAd: () -> Unit,
    onCompleteRewardedAd: () -> Unit,
) {
    // BackHandler intercepts system back only while backEnabled is true; when it is false, the
    // press falls through to whatever handler sits below this screen.
    BackHandler(enabled = backEnabled, onBack = onBack)
    AccountAccessContent(
        account = state.account,
        state = state,
        journal = journal,
        onSignOut = onLogout,
        onLoginSubmit = onLogin,
        onRegisterSubmit = onRegister,
        onDeleteAccount = onDeleteAccount,
        onOpenServices = onOpenShop,
        onOpenPurchase = onOpenShop,
        onOpenSubscription = onOpenShop,
        onBackToWorkout = onBack,
        onForgotPhoneChanged = onRequestPasswordReset,
        onResetSubmit = onConfirmPasswordReset,
        onBackToLogin = onClearPasswordReset,
        onClearError = onClearError,
        onOpenPrivacyPolicy = {},
        showOutlinedButton = backEnabled,
        onStartRewardedAd = onStartRewardedAd,
        onCompleteRewardedAd = onCompleteRewardedAd,
    )
}

// Lays out the account header, the account card, the sign-out button, the online services
// card, the deletion card and the login form, depending on whether an account is present.
@Composable
private fun AccountAccessContent(
    account: TorvaLiaAccount?,
    state: AccountAuthUiState,
    journal: WellnessJournal,
    onSignOut: () -> Unit,
    onLoginSubmit: (String, String) -> Unit,
    onRegisterSubmit: (String, String, String, String, String) -> Unit,
    onDeleteAccount: (String) -> Unit,
    onOpenServices: () -> Unit,
    onOpenPurchase: () -> Unit,
    onOpenSubscription: () -> Unit,
    onBackToWorkout: () -> Unit,
    onForgotPhoneChanged: (String) -> Unit,
    onResetSubmit: (String, String, String, String) -> Unit,
    onBackToLogin: () -> Unit,
    onClearError: () -> Unit,
    onOpenPrivacyPolicy: () -> Unit,
    showOutlinedButton: Boolean,
    onStartRewardedAd: () -> Unit,
    onCompleteRewardedAd: () -> Unit,
) {
    // Each section is its own lazy item, and which items exist depends only on account being null.
    // Signing in or out therefore swaps the whole middle of the list while the header and footer
    // stay.
    LazyColumn {
        item {
            // SpaceBetween pushes the title column to the start and the optional workout button to
            // the end of the same row; Alignment.Top keeps the button level with the heading when
            // the subtitle wraps.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
                    FarsiText(
                        text = "حساب آنلاین WellO",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Black,
                    )
                    FarsiText(
                        text = "ورود امن برای امکانات هوشمند",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Shown under the same flag that enables the BackHandler, so the visible button
                // and system back are present or absent together, and both end in onBack.
                if (showOutlinedButton) {
                    TorvaLiaOutlinedButton(onClick = onBackToWorkout) { FarsiText("تمرین") }
                }
            }
        }
        // Signed-in branch, where account is non-null for every read below.
        if (account != null) {
            item {
                TorvaLiaCard(containerColor = MaterialTheme.colorScheme.primaryContainer) {
                    Column(
                        modifier = Modifier.padding(18.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        FarsiText(
                            text = account.displayName,
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Black,
                        )
                        FarsiText(
                            text = account.phone,
                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                        )
                        // Only the exact role string "coach" shows the coach line. Any other
                        // value, including an unknown role, is shown as athlete. A missing coach
                        // code prints as empty text, and a missing commission rate prints as 0.0.
                        FarsiText(
                            text = if (account.role == "coach") {
                                "نقش: مربی · کد معرفی ${account.coachCode.orEmpty()} · سهم ${account.commissionRatePercent ?: 0.0}٪"
                            } else {
                                "نقش: ورزشکار"
                            },
                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                        )
                        // Only the exact status "disabled" replaces the balance line. Every other
                        // status shows creditBalanceRials through formatRials.
                        FarsiText(
                            text = if (account.accountStatus == "disabled") {
                                "وضعیت حساب: غیرفعال"
                            } else {
                                "موجودی اعتبار: ${formatRials(account.creditBalanceRials)} ریال"
                            },
                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                            fontWeight = FontWeight.Bold,
                        )
                        FarsiText(
                            text = "اعتبار تاریخ انقضا ندارد؛ درخواست‌های سرویس هوشمند و شروع اولین تمرین هر روز از موجودی کم می‌شوند.",
                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                        )
                    }
                }
            }
            // Disabled while state.isWorking is true, so sign-out cannot be pressed during any
            // pending operation. Because the deletion card reads the same flag, a running deletion
            // also locks sign-out.
            item {
                TorvaLiaOutlinedButton(
                    onClick = onSignOut,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.isWorking,
                ) {
                    FarsiText(if (state.isWorking) "در حال خروج…" else "خروج از حساب روی این گوشی")
                }
            }
            item {
                // All three open actions reach onOpenShop through AccountAccessScreen, so they
                // lead to the same place.
                OnlineAccountServicesCard(
                    state = state,
                    journal = journal,
                    onRefresh = {},
                    onOpenServices = onOpenServices,
                    onOpenPurchase = onOpenPurchase,
                    onOpenSubscription = onOpenSubscription,
                    showPrimaryActions = false,
                )
            }
            // The operator pays for watched ads only while the billing catalogue prices them.
            if (state.billing.rewardedAdRials > 0) {
                // The catalogue price is passed next to the ad state so the start button can quote
                // an amount before the server has returned any offer.
                item { RewardedAdCard(state.rewardedAd, state.billing.rewardedAdRials, onStartRewardedAd, onCompleteRewardedAd) }
            }
            item {
                // isDeleting reuses the screen-wide isWorking flag, and errorMessage is the shared
                // error, so an error from any operation appears in this card. Each edit in its
                // fields calls onClearError.
                AccountDeletionCard(
                    isDeleting = state.isWorking,
                    errorMessage = state.errorMessage,
                    onDelete = onDeleteAccount,
                    onInputChange = onClearError,
                )
            }
        } else {
            // Guest branch, shown when there is no account.
            item {
                GuestLoginBenefitsCard()
            }
            item { OfflineFreeTierCard() }
            item {
                // Reset progress is owned by the caller: the challenge id, phone, completion flag
                // and message come from state. Mode flags and field text stay local to AccountForm
                // and are lost when the form leaves composition.
                AccountForm(
                    isWorking = state.isWorking,
                    errorMessage = state.errorMessage,
                    onLoginSubmit = onLoginSubmit,
                    onRegisterSubmit = onRegisterSubmit,
                    resetChallengeId = state.passwordResetChallengeId,
                    resetPhone = state.passwordResetPhone,
                    resetComplete = state.passwordResetComplete,
                    resetMessage = state.passwordResetMessage,
                    onForgotPhoneChanged = onForgotPhoneChanged,
                    onResetSubmit = onResetSubmit,
                    onBackToLogin = onBackToLogin,
                    onClearError = onClearError,
                )
            }
            item(content = ComposableSingletonsAccountAccessScreenKt.signUpHint)
            item(content = ComposableSingletonsAccountAccessScreenKt.privacyNoticeCard)
        }
        // This footer is outside the branch, so it shows for both guests and signed-in users.
        item {
            FarsiText(
                text = "کیسه بوکس مجازی فقط بعد از ورود و دریافت مجوز برای همین حساب فعال می‌شود. اگر مدت اعتبار تمام شود یا ارتباط برای یک دوره ناموفق بماند، دوربین همچنان کار می‌کند و فقط تشخیص مشت قطع می‌شود. مهارت‌ها، دوره‌ها و اشتراک شما فقط از WellO دریافت شده و احراز آن‌ها روی پرداخت/هویت معتبر پشت مرز WellO انجام می‌شود.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

// Rewarded ad: the start asks the server for an offer; once the ad has been watched for the
// offer's time, the claim asks the server for its credit.
@Composable
internal fun RewardedAdCard(state: RewardedAdUiState, rials: Long, onStart: () -> Unit, onComplete: () -> Unit) {
    NotebookCard(modifier = Modifier.fillMaxWidth()) {
        Text("اعتبار با تماشای تبلیغ", fontWeight = FontWeight.Black)
        // offer is copied into a local so the null check smart-casts it. With no offer, the card
        // offers to start; with one, it offers to claim.
        val offer = state.offer
        if (offer == null) {
            // Disabled while isStarting so a second start request is not sent while the first is
            // pending.
            FilledOutlineButton(
                text = if (state.isStarting) "در حال آماده‌سازی تبلیغ…" else "تماشای تبلیغ: ${formatRials(rials)} ریال اعتبار",
                onClick = onStart,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isStarting,
            )
        } else {
            // Divides the offer's millisecond watch time by 1000 to show it in seconds.
            Text("تبلیغ را ${offer.watchDurationMs / 1000} ثانیه تماشا کنید، سپس اعتبار را دریافت کنید.", fontSize = 12.sp)
            // The claimed amount comes from offer.amountRials, not from the catalogue price, so
            // this button shows what the server actually offered. It is disabled while
            // isCompleting so the claim is not sent twice.
            FilledOutlineButton(
                text = if (state.isCompleting) "در حال ثبت…" else "دریافت ${formatRials(offer.amountRials)} ریال اعتبار",
                onClick = onComplete,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isCompleting,
            )
        }
        // The message is shown under either button, so start and claim results both appear here.
        state.message?.let { Text(it, fontSize = 12.sp) }
    }
}

// Account deletion card: password and confirmation fields, the progress or error state and the delete button.
// The button only becomes active when a password is entered and the confirmation reads exactly "DELETE".
@Composable
internal fun AccountDeletionCard(
    isDeleting: Boolean,
    errorMessage: String?,
    onDelete: (String) -> Unit,
    onInputChange: () -> Unit,
) {
    // The three fields live in remember, so they survive recomposition but reset when the card
    // leaves composition, for example when the account becomes null.
    var password by remember { mutableStateOf("") }
    var confirmation by remember { mutableStateOf("") }
    // Holds the password of the last delete press. The button clears password right after calling
    // onDelete, so the retry action needs this copy to resend it.
    var lastSubmitted by remember { mutableStateOf("") }
    TorvaLiaCard(containerColor = MaterialTheme.colorScheme.errorContainer) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.padding(16.dp)) {
            Text("حذف دائمی حساب", color = MaterialTheme.colorScheme.onErrorContainer, fontWeight = FontWeight.Black)
            Text(
                "حساب، نشست‌ها، داده‌های همگام‌شده، عکس‌ها، محتوای نگه‌داری‌شده، ارتباط‌ها و پیام‌های مرتبط حذف می‌شوند. داده‌های همین گوشی نیز پاک خواهد شد.",
                color = MaterialTheme.colorScheme.onErrorContainer,
            )
            // Every keystroke also calls onInputChange, which is wired to onClearError, so a stale
            // error card disappears as soon as the user edits either field.
            OutlinedTextField(password, { password = it; onInputChange() }, Modifier.fillMaxWidth(), label = { Text("رمز عبور فعلی") }, visualTransformation = PasswordVisualTransformation(), singleLine = true)
            OutlinedTextField(confirmation, { confirmation = it; onInputChange() }, Modifier.fillMaxWidth(), label = { Text("تایید حذف") }, singleLine = true)
            // The loading card is shown alongside the fields, which stay editable during the
            // request.
            if (isDeleting) AppStateCard(AppStateKind.LOADING, "در حال حذف حساب", "درخواست حذف امن حساب در حال انجام است.")
            errorMessage?.let {
                // appStateKindForError picks the card kind from the message text. Retry sends the
                // current password, or lastSubmitted when the field is empty. For example, after a
                // failed press cleared the field, retry resends the password from that press.
                AppStateCard(appStateKindForError(it), "حذف حساب انجام نشد", "داده‌ها حذف نشده‌اند؛ پس از بررسی اتصال دوباره تلاش کنید.", actionLabel = "تلاش دوباره", onAction = { onDelete(password.ifEmpty { lastSubmitted }) })
            }
            // The confirmation match is exact and case-sensitive, so "delete" or "DELETE " leaves
            // the button off. On click, the password is saved to lastSubmitted first, then sent,
            // then cleared. Clearing also turns the button off again until a password is retyped.
            TorvaLiaDangerButton({ lastSubmitted = password; onDelete(password); password = "" }, modifier = Modifier.fillMaxWidth(), enabled = !isDeleting && password.isNotBlank() && confirmation == "DELETE") {
                Text(if (isDeleting) "در حال حذف…" else "حذف دائمی حساب")
            }
        }
    }
}

// Deletion card: keeps the first entry within 128 characters, then notifies the caller.
private fun onDeletionPasswordChange(onEdit: () -> Unit, password: MutableState<String>, value: String) {
    password.value = value.take(128)
    onEdit()
}

// Deletion card: keeps the code within 12 characters in upper case, then notifies the caller.
private fun onDeletionCodeChange(onEdit: () -> Unit, code: MutableState<String>, value: String) {
    // Clips before upper-casing, so a 13-character input keeps its first 12 characters.
    // uppercase() without a locale is locale-invariant in Kotlin.
    code.value = value.take(12).uppercase()
    onEdit()
}

private fun onDeletionDone(onDelete: (String) -> Unit, password: MutableState<String>) {
    onDelete(password.value)
}

private fun onDeletionClick(onDelete: (String) -> Unit, password: MutableState<String>) {
    onDelete(password.value)
}

/**
 * A sign-up form that keeps every field in local state. With showPhone set, it registers through
 * onRegister with name, phone, password, city and level; otherwise it passes email, password, city
 * and level to onSignIn. Validation messages appear only after the submit button has set
 * submitted.
 */
@Composable
private fun AccountForm(isEnabled: Boolean, name: String, onCredentials: (String, String) -> Unit, onRegister: (String, String, String, String, String) -> Unit, phone: String, initialEmail: String, showPhone: Boolean, error: String?, onPhoneChanged: (String) -> Unit, onSignIn: (String, String, String, String?) -> Unit, onForgot: () -> Unit, onBack: () -> Unit) {
    var nameTouched by remember { mutableStateOf(false) }
    var phoneTouched by remember { mutableStateOf(false) }
    var localName by remember { mutableStateOf("") }
    var localPhone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("") }
    var level by remember { mutableStateOf("") }
    var role by remember { mutableStateOf("athlete") }
    var inviteCode by remember { mutableStateOf("") }
    var submitted by remember { mutableStateOf(false) }
    var acceptTerms by remember { mutableStateOf(false) }
    val nameError = if (nameTouched && submitted) {
        if (localName.trim().length < 2) "نام نمایشی را وارد کنید." else null
    } else {
        null
    }
    // Stays null until the first submit. After that, a blank phone reports the empty message
    // before the format check, and a non-blank phone must pass isIranianMobileInput.
    val phoneError = when {
        !submitted -> null
        localPhone.isBlank() -> "شماره موبایل را وارد کنید."
        !isIranianMobileInput(localPhone) -> "شماره موبایل ایرانی معتبر وارد کنید."
        else -> null
    }
    // Computed regardless of submitted, because it decides on every recomposition whether the rest
    // of the card is drawn.
    val hasIranianPrefix = isIranianMobileInput(localPhone)
    // Like phoneError, this waits for submit. A blank password reports the empty message, and a
    // nine-character one reports the ten-character minimum.
    val passwordError = when {
        !submitted -> null
        password.isBlank() -> "رمز عبور را وارد کنید."
        password.length < 10 -> "رمز عبور باید حداقل ۱۰ نویسه باشد."
        else -> null
    }
    TorvaLiaCard {
        Text(
            text = if (showPhone) "ایمیل" else "ساخت حساب pose_gym",
            color = TorvaLiaColors.Ink,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = "برای ساخت حساب، اطلاعات زیر را کامل کنید. ایمیل برای ورود استفاده می‌شود و شماره تماس اختیاری است.",
            color = TorvaLiaColors.Muted,
            style = MaterialTheme.typography.bodySmall
        )
        // Keeps only digits and '+' and clips to 16 characters, so "0912-345 6789" becomes
        // "09123456789". Persian digits count as digits for isDigit, so they pass here and are
        // converted later by isIranianMobileInput. onPhoneChanged receives the filtered text.
        if (showPhone) {
            OutlinedTextField(
                value = localPhone,
                onValueChange = { value ->
                    localPhone = value.filter { character ->
                        character.isDigit() || character == '+'
                    }.take(16)
                    onPhoneChanged(localPhone)
                },
                enabled = isEnabled,
                label = { Text("شماره موبایل ایران *") },
                placeholder = { Text("مثلاً 09123456789 یا 989123456789") },
                isError = phoneError != null,
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Phone,
                    imeAction = ImeAction.Next
                ),
                modifier = Modifier.fillMaxWidth()
            )
            if (phoneError != null) {
                Text(text = phoneError, color = TorvaLiaColors.Risk)
            } else {
                Text(text = "شرط ساخت حساب: شماره همراه با فرمت معتبر ایران.", color = TorvaLiaColors.Muted, fontSize = 12.sp)
            }
            // While showPhone is set and the number does not match yet, the card returns here, so
            // the password field and everything below appear only once the phone is valid.
            if (!hasIranianPrefix) {
                return@TorvaLiaCard
            }
        }
        // Clips the password to 128 characters and marks the name and phone as touched.
        OutlinedTextField(
            value = password,
            onValueChange = { value ->
                password = value.take(128)
                nameTouched = true
                phoneTouched = true
            },
            enabled = isEnabled,
            label = { Text("رمز عبور *") },
            placeholder = { Text("حداقل ۱۰ نویسه") },
            isError = passwordError != null,
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
        )
        if (passwordError != null) {
            Text(text = passwordError, color = TorvaLiaColors.Risk)
        }
        OutlinedTextField(
            value = email,
            onValueChange = { value -> email = value.take(255) },
            enabled = isEnabled,
            placeholder = { Text("اختیاری: برای بازیابی رمز و ورود با ایمیل") },
            singleLine = true,
            visualTransformation = VisualTransformation.None,
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
        )
        OutlinedTextField(
            value = city,
            onValueChange = { value ->
                city = value.take(80)
                nameTouched = true
                phoneTouched = true
            },
            enabled = isEnabled,
            label = { Text("شهر *") },
            placeholder = { Text("مثلاً تهران") },
            singleLine = true,
            visualTransformation = VisualTransformation.None,
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(autoCorrect = true, capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Next)
        )
        OutlinedTextField(
            value = level,
            onValueChange = { value -> level = value.take(80) },
            enabled = isEnabled,
            label = { Text("سطح ورزشی / سابقه *") },
            placeholder = { Text("مثلاً تمرین‌کننده مبتدی") },
            singleLine = true,
            visualTransformation = VisualTransformation.None,
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(autoCorrect = true, capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Next)
        )
        OutlinedTextField(
            value = inviteCode,
            onValueChange = { value ->
                inviteCode = value.take(12).uppercase()
                nameTouched = true
                phoneTouched = true
            },
            enabled = isEnabled,
            label = { Text("کد معلم *") },
            placeholder = { Text("کد دعوت معلم خود را وارد کنید") },
            singleLine = true,
            visualTransformation = VisualTransformation.None,
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(autoCorrect = false, capitalization = KeyboardCapitalization.Characters, imeAction = ImeAction.Next)
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.padding(start = 4.dp)) {
                Text(text = "حساب شاگرد", color = TorvaLiaColors.Ink, fontWeight = FontWeight.Bold)
                Text(text = "برای تمرین، تحلیل حرکت، گزارش‌ها و تغذیه شخصی.", color = TorvaLiaColors.Muted, fontSize = 13.sp)
            }
        }
        if (error != null) {
            Text(text = error, color = TorvaLiaColors.Risk)
        }
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Checkbox(checked = acceptTerms, onCheckedChange = { pressed ->
                nameTouched = true
                phoneTouched = true
                acceptTerms = pressed
            }, enabled = isEnabled)
            Text(text = "قوانین و مقررات را می‌پذیرم و آگاه هستم که برنامه تمرینی پوز جیم یک نرم‌افزار برنامه ریز برای تمرین‌های ورزشی است و نباید جایگزین مشاوره پزشکی و یا درمان شود و قوانین اپ را لحاظ می‌کنم تا آسیبی به خودم وارد نکنم.",
                color = TorvaLiaColors.Muted, fontSize = 12.sp)
        }
        // formIsValid requires accepted terms, no phone or password error, a non-blank city, and
        // an invite code of at least four characters. The level and email fields are not checked.
        val submitPressed = {
            nameTouched = true
            submitted = true
            phoneTouched = true
            val formIsValid = acceptTerms &&
                    phoneError == null &&
                    passwordError == null &&
                    city.isNotBlank() &&
                    inviteCode.length >= 4
            if (formIsValid) {
                // The same lambda serves both modes. showPhone sends the local name and phone to
                // onRegister, and the other path sends email instead of a phone to onSignIn.
                if (showPhone) onRegister(localName, localPhone, password, city, level)
                else onSignIn(email, password, city, level)
            }
        }
        // Enabled only when the form is enabled, an invite code is present and the terms are
        // accepted. All other checks run when the button is pressed.
        TorvaLiaButton(
            text = "ساخت حساب",
            enabled = isEnabled && inviteCode.isNotBlank() && acceptTerms,
            onClick = submitPressed,
            modifier = Modifier.fillMaxWidth(),
            leadingSymbol = { AppIcons.Save() }
        )
    }
}

// Login, registration and password reset on one card; the field handlers and submits are the
// private functions below.
@Composable
private fun AccountForm(
    isWorking: Boolean,
    errorMessage: String?,
    onClearError: () -> Unit,
    onLoginSubmit: (String, String) -> Unit,
    onRegisterSubmit: (String, String, String, String, String) -> Unit,
    resetChallengeId: String?,
    resetPhone: String?,
    resetComplete: Boolean,
    resetMessage: String?,
    onForgotPhoneChanged: (String) -> Unit,
    onResetSubmit: (String, String, String, String) -> Unit,
    onBackToLogin: () -> Unit,
) {
    // labels supplies the composable label and content lambdas used by the fields and buttons
    // below.
    val labels = ComposableSingletonsAccountAccessScreenKt
    // The two flags select one of three forms. The reset branch is checked first, and entering it
    // clears registerMode.
    var registerMode by remember { mutableStateOf(false) }
    var passwordResetMode by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var role by remember { mutableStateOf("athlete") }
    var inviteCode by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    // Gates PhoneNumberError so the invalid-phone message appears only after a submit; every mode
    // switch sets it back to false.
    var submitAttempted by remember { mutableStateOf(false) }
    // Recomputed from phone on each recomposition and shared by both branches, since reset, login
    // and registration all edit the same phone state.
    val isPhoneValid = isIranianMobileInput(phone)
    TorvaLiaCard {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            if (passwordResetMode) {
                // The phone field locks once the server has issued a challenge, so the number the
                // code was sent to cannot be edited mid-flow.
                OutlinedTextField(phone, { phoneNumberChanged({ phone = it }, onClearError, it) }, Modifier.fillMaxWidth(), enabled = !isWorking && resetChallengeId == null, label = labels.resetPhoneLabel, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
                PhoneNumberError(isPhoneValid, submitAttempted)
                resetMessage?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // Three reset stages. With no challenge and not complete, the form asks for the
                // phone. With a challenge, it asks for the code and new password. With no
                // challenge but complete, only the back link remains.
                if (resetChallengeId == null && !resetComplete) {
                    TorvaLiaButton(
                        text = "ارسال کد بازیابی",
                        onClick = { submitPhoneIfValid(phone, isPhoneValid, { submitAttempted = it }, onForgotPhoneChanged) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isWorking,
                    )
                    // Clears the mode, phone and code, then calls onBackToLogin, which is
                    // onClearPasswordReset, so the caller drops its reset state too.
                    TextButton(onClick = { resetFormFirst({ code = it }, onBackToLogin, {}, { passwordResetMode = it }, { phone = it }) }, content = labels.backToLoginLabel)
                } else if (resetChallengeId != null) {
                    OutlinedTextField(code, { codeInputChanged({ code = it }, onClearError, it) }, Modifier.fillMaxWidth(), enabled = !isWorking, label = labels.smsCodeLabel, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                    OutlinedTextField(newPassword, { newPasswordChanged({ newPassword = it }, onClearError, it) }, Modifier.fillMaxWidth(), enabled = !isWorking, label = labels.newPasswordLabel, visualTransformation = PasswordVisualTransformation(), singleLine = true)
                    OutlinedTextField(confirmPassword, { confirmPasswordChanged({ confirmPassword = it }, onClearError, it) }, Modifier.fillMaxWidth(), enabled = !isWorking, label = labels.repeatNewPasswordLabel, visualTransformation = PasswordVisualTransformation(), singleLine = true)
                    TorvaLiaButton(
                        text = "تغییر رمز عبور",
                        onClick = { submitPasswordReset(isPhoneValid, resetPhone ?: phone, resetChallengeId, code, newPassword, confirmPassword, { submitAttempted = it }, onResetSubmit) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isWorking,
                    )
                    // Resend sends the trimmed local phone straight to onForgotPhoneChanged,
                    // without the isIranianMobileInput check that the first send applies.
                    TextButton(onClick = { requestResetCode(phone, onForgotPhoneChanged) }, enabled = !isWorking, content = labels.resendCodeLabel)
                    TextButton(onClick = { resetFormFirst({ code = it }, onBackToLogin, {}, { passwordResetMode = it }, { phone = it }) }, content = labels.backToLoginLabel)
                } else {
                    // Completed stage: only a link back to login, which runs the same clearing
                    // steps as the other back links.
                    TextButton(onClick = { resetFormSecond({ code = it }, onBackToLogin, {}, { passwordResetMode = it }, { phone = it }) }, content = labels.resetDoneBackToLoginLabel)
                }
            } else {
                if (registerMode) {
                    OutlinedTextField(name, { nameInputChanged({ name = it }, onClearError, it) }, Modifier.fillMaxWidth(), enabled = !isWorking, label = labels.displayNameLabel, singleLine = true)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The selected role is drawn as the primary button and the other as
                        // outlined. Both carry accountChoiceSemantics, so accessibility services
                        // see two radio choices with exactly one selected.
                        if (role == "athlete") {
                            TorvaLiaPrimaryButton(onClick = { selectAthleteRole(onClearError, { role = it }) }, modifier = Modifier.accountChoiceSemantics(true), content = labels.selectedAthleteLabel)
                            // Choosing coach clears inviteCode. The invite field is shown only to
                            // athletes, but submitAccountForm still sends inviteCode for any role.
                            TorvaLiaOutlinedButton(onClick = { selectCoachRole(onClearError, { role = it }, { inviteCode = it }) }, modifier = Modifier.accountChoiceSemantics(false), content = labels.unselectedCoachLabel)
                        } else {
                            TorvaLiaOutlinedButton(onClick = { selectAthleteRole(onClearError, { role = it }) }, modifier = Modifier.accountChoiceSemantics(false), content = labels.unselectedAthleteLabel)
                            TorvaLiaPrimaryButton(onClick = { selectCoachRole(onClearError, { role = it }, { inviteCode = it }) }, modifier = Modifier.accountChoiceSemantics(true), content = labels.selectedCoachLabel)
                        }
                    }
                    if (role == "athlete") {
                        OutlinedTextField(inviteCode, { inviteCodeChanged(onClearError, { inviteCode = it }, it) }, Modifier.fillMaxWidth(), enabled = !isWorking, label = labels.coachInviteCodeLabel, supportingText = labels.coachInviteCodeHint, singleLine = true)
                    }
                }
                // Unlike the reset phone field's lock, this field is editable whenever no request
                // is running. It only clips the length, because isIranianMobileInput tolerates
                // spaces, dashes, parentheses and Persian digits.
                OutlinedTextField(phone, { phoneInputChanged({ phone = it }, onClearError, it) }, Modifier.fillMaxWidth(), enabled = !isWorking, label = labels.phoneNumberLabel, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Next))
                PhoneNumberError(isPhoneValid, submitAttempted)
                OutlinedTextField(
                    password,
                    { passwordInputChanged({ password = it }, onClearError, it) },
                    Modifier.fillMaxWidth(),
                    enabled = !isWorking,
                    label = labels.passwordLabel,
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { submitAccountDirect(registerMode, isPhoneValid, name, phone, password, role, inviteCode, { submitAttempted = it }, onLoginSubmit, onRegisterSubmit) }),
                )
                errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // Text priority: a running request shows the sending label in either mode;
                // otherwise the mode picks the register or login label.
                TorvaLiaButton(
                    text = if (isWorking) "در حال ارسال…" else if (registerMode) "ساخت حساب" else "ورود",
                    onClick = { submitAccountForm(registerMode, isPhoneValid, name, phone, password, role, inviteCode, { submitAttempted = it }, onLoginSubmit, onRegisterSubmit) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isWorking,
                )
                if (registerMode) {
                    // Switching modes keeps the typed name and password but clears the phone and
                    // submitAttempted.
                    TextButton(onClick = { onSwitchedToLogin({ registerMode = it }, { phone = it }, { submitAttempted = it }, onClearError) }, content = labels.haveAccountLoginLabel)
                } else {
                    TextButton(onClick = { onSwitchedToRegister({ registerMode = it }, { phone = it }, { submitAttempted = it }, onClearError) }, content = labels.createAccountLabel)
                    // Passes onBackToLogin as the switch callback, so any reset state left from an
                    // earlier attempt is cleared on the caller's side before the reset form opens.
                    TextButton(onClick = { onSwitchedToPasswordReset(onBackToLogin, {}, { registerMode = it }, { passwordResetMode = it }, { phone = it }, { submitAttempted = it }) }, content = labels.forgotPasswordLabel)
                }
            }
        }
    }
}

/**
 * Clips to 18 characters, which leaves room for separators, since "+98 912-345-6789" is 16. The
 * clipped value is stored before onDirty clears the error.
 */
private fun phoneInputChanged(setPhoneInput: (String) -> Unit, onDirty: () -> Unit, value: String) {
    setPhoneInput(value.take(18))
    onDirty()
}

@Composable
private fun PhoneNumberError(isPhoneValid: Boolean, submitAttempted: Boolean) {
    if (submitAttempted && !isPhoneValid) {
        Text("شماره موبایل ایرانی معتبر وارد کنید.")
    }
}

/**
 * Button submit path. On any failed check, it sets submitAttempted to true so PhoneNumberError can
 * show. On success, it leaves the flag unchanged and sends the trimmed fields. For example, a name
 * of " A " trims to length 1 and fails in register mode.
 */
private fun submitAccountForm(
    registerMode: Boolean,
    isPhoneValid: Boolean,
    name: String,
    phone: String,
    password: String,
    role: String,
    inviteCode: String,
    setSubmitAttempted: (Boolean) -> Unit,
    onLogin: (String, String) -> Unit,
    onRegister: (String, String, String, String, String) -> Unit
) {
    // Registration additionally requires a name of at least two characters.
    if ((registerMode && name.trim().length < 2) || !isPhoneValid || password.length < 10) {
        setSubmitAttempted(true)
    } else if (registerMode) {
        // onRegister takes name, phone, password, role and inviteCode in that order. The password
        // is sent exactly as typed.
        onRegister(name.trim(), phone.trim(), password, role, inviteCode.trim())
    } else {
        onLogin(phone.trim(), password)
    }
}

/**
 * Clips display names to 60 characters before storing them.
 */
private fun nameInputChanged(setNameInput: (String) -> Unit, onDirty: () -> Unit, names: String) {
    setNameInput(names.take(60))
    onDirty()
}

/**
 * Leaves reset mode, clears the phone and code, then calls onReset and onAfterReset in that order.
 * The new-password fields keep their text.
 */
private fun resetFormSecond(
    setCodeInput: (String) -> Unit,
    onReset: () -> Unit,
    onAfterReset: () -> Unit,
    setPasswordResetMode: (Boolean) -> Unit,
    setPhoneInput: (String) -> Unit
) {
    setPasswordResetMode(false)
    setPhoneInput("")
    setCodeInput("")
    onReset()
    onAfterReset()
}

/**
 * Reset-phone handler with the same 18-character clip as the login phone.
 */
private fun phoneNumberChanged(setPhoneInput: (String) -> Unit, onDirty: () -> Unit, values: String) {
    setPhoneInput(values.take(18))
    onDirty()
}

/**
 * Leaves register mode and clears the phone and submitAttempted, then calls onSwitched. The name
 * and password stay as typed.
 */
private fun onSwitchedToLogin(
    setRegisterMode: (Boolean) -> Unit,
    setPhoneInput: (String) -> Unit,
    setSubmitAttempted: (Boolean) -> Unit,
    onSwitched: () -> Unit
) {
    setRegisterMode(false)
    setPhoneInput("")
    setSubmitAttempted(false)
    onSwitched()
}

// Converts Persian and Arabic-Indic digits to ASCII and drops spaces, dashes and parentheses
// before matching an Iranian mobile number.
private fun isIranianMobileInput(value: String): Boolean {
    // 1776..1785 are the Persian (Extended Arabic-Indic) digits and 1632..1641 the Arabic-Indic
    // digits. Subtracting 1728 or 1584 maps each onto '0'..'9' (48..57); for example, Persian five
    // 1781 - 1728 = 53, which is '5'.
    val english = value.map { character ->
        when (character.code) {
            in 1776..1785 -> (character.code - 1728).toChar()
            in 1632..1641 -> (character.code - 1584).toChar()
            else -> character
        }
    }.joinToString("")
    // Only spaces, dashes and parentheses are removed, so other separators such as dots make the
    // match fail.
    val digits = english.filterNot { character ->
        character == ' ' || character == '-' || character == '(' || character == ')'
    }
    // Requires +98, 0098, 98 or 0, then 9 and exactly nine more digits. "09123456789" and
    // "+989123456789" pass; "9123456789" has no prefix and fails, and an extra digit fails because
    // of the end anchor.
    return digits.matches("^(?:\\+98|0098|98|0)9\\d{9}$".toRegex())
}

/**
 * Same steps in the same order as resetFormSecond: leave reset mode, clear the phone and code,
 * then run both callbacks.
 */
private fun resetFormFirst(
    setCodeInput: (String) -> Unit,
    onReset: () -> Unit,
    onAfterReset: () -> Unit,
    setPasswordResetMode: (Boolean) -> Unit,
    setPhoneInput: (String) -> Unit
) {
    setPasswordResetMode(false)
    setPhoneInput("")
    setCodeInput("")
    onReset()
    onAfterReset()
}

/**
 * Sets the role, empties the invite code, then calls onRoleSelected, which clears the error.
 */
private fun selectCoachRole(
    onRoleSelected: () -> Unit,
    setRole: (String) -> Unit,
    setInviteCode: (String) -> Unit
) {
    setRole("coach")
    setInviteCode("")
    onRoleSelected()
}

/**
 * Clips to six characters without filtering digits. submitPasswordReset accepts only a length of
 * exactly 6.
 */
private fun codeInputChanged(setCodeInput: (String) -> Unit, onDirty: () -> Unit, value: String) {
    setCodeInput(value.take(6))
    onDirty()
}

/**
 * Enters register mode and clears the phone and submitAttempted, keeping any typed password.
 */
private fun onSwitchedToRegister(
    setRegisterMode: (Boolean) -> Unit,
    setPhoneInput: (String) -> Unit,
    setSubmitAttempted: (Boolean) -> Unit,
    onSwitchGoal: () -> Unit
) {
    setRegisterMode(true)
    setPhoneInput("")
    setSubmitAttempted(false)
    onSwitchGoal()
}

/**
 * Keyboard submit path. It applies the same name, phone and password checks as submitAccountForm,
 * but passes the values untrimmed.
 */
private fun submitAccountDirect(
    registerMode: Boolean,
    isPhoneValid: Boolean,
    name: String,
    phone: String,
    password: String,
    role: String,
    inviteCode: String,
    setSubmitAttempted: (Boolean) -> Unit,
    onLogin: (String, String) -> Unit,
    onRegister: (String, String, String, String, String) -> Unit
) {
    // Set before the checks, so the flag is true even after a successful submit.
    setSubmitAttempted(true)
    if ((!registerMode || name.trim().length >= 2) &&
        isPhoneValid &&
        password.length >= 10
    ) {
        if (registerMode) {
            onRegister(name, phone, password, role, inviteCode)
        } else {
            onLogin(phone, password)
        }
    }
}

/**
 * Enters reset mode, leaves register mode, and clears the phone and submitAttempted. It then calls
 * onSwitched (onClearPasswordReset at the call site), so a challenge from an earlier attempt does
 * not carry into the fresh form.
 */
private fun onSwitchedToPasswordReset(
    onSwitched: () -> Unit,
    onAfterSwitch: () -> Unit,
    setRegisterMode: (Boolean) -> Unit,
    setPasswordResetMode: (Boolean) -> Unit,
    setPhoneInput: (String) -> Unit,
    setSubmitAttempted: (Boolean) -> Unit
) {
    setPasswordResetMode(true)
    setRegisterMode(false)
    setPhoneInput("")
    setSubmitAttempted(false)
    onSwitched()
    onAfterSwitch()
}

/**
 * Clips the new password to 128 characters, the same limit as the login password.
 */
private fun newPasswordChanged(setNewPassword: (String) -> Unit, onDirty: () -> Unit, value: String) {
    setNewPassword(value.take(128))
    onDirty()
}

/**
 * Keeps any typed inviteCode, since the invite field reappears for athletes.
 */
private fun selectAthleteRole(onRoleSelected: () -> Unit, setRole: (String) -> Unit) {
    setRole("athlete")
    onRoleSelected()
}

/**
 * Upper-cases with Locale.ROOT so the result does not depend on the device locale, then keeps only
 * A to Z and 0 to 9, up to 16 characters. For example, "ab-12 c" becomes "AB12C".
 */
private fun inviteCodeChanged(onFieldChanged: () -> Unit, setInviteCode: (String) -> Unit, codes: String) {
    setInviteCode(codes.uppercase(Locale.ROOT).filter { character -> character in 'A'..'Z' || character in '0'..'9' }.take(16))
    onFieldChanged()
}

/**
 * Clips the confirmation to 128 characters so it can still equal a clipped new password.
 */
private fun confirmPasswordChanged(setConfirmPassword: (String) -> Unit, onFieldChanged: () -> Unit, values: String) {
    setConfirmPassword(values.take(128))
    onFieldChanged()
}

/**
 * Clips the login password to 128 characters before storing it.
 */
private fun passwordInputChanged(setPassword: (String) -> Unit, onFieldChanged: () -> Unit, values: String) {
    setPassword(values.take(128))
    onFieldChanged()
}

/**
 * Sends the trimmed phone as a new code request with no format check.
 */
private fun requestResetCode(phone: String, onRequestCode: (String) -> Unit) {
    onRequestCode(phone.trim())
}

// Exposes a choice as a radio button together with its selected state.
private fun Modifier.accountChoiceSemantics(selected: Boolean): Modifier = semantics {
    role = Role.RadioButton
    this.selected = selected
    // stateDescription gives screen readers a spoken selected or unselected state in addition to
    // the selected flag.
    stateDescription = if (selected) "انتخاب شده" else "انتخاب نشده"
}

/**
 * Sets submitAttempted first so an invalid phone shows its message. Only a valid phone is trimmed
 * and sent.
 */
private fun submitPhoneIfValid(
    phone: String,
    isPhoneValid: Boolean,
    setSubmitAttempted: (Boolean) -> Unit,
    onSubmitPhone: (String) -> Unit
) {
    setSubmitAttempted(true)
    if (isPhoneValid) {
        onSubmitPhone(phone.trim())
    }
}

/**
 * resetToken receives resetChallengeId. The phone is trimmed, but the code and new password are
 * sent as typed. For example, code "12345" fails, while "123456" with two matching ten-character
 * passwords is sent.
 */
private fun submitPasswordReset(
    isPhoneValid: Boolean,
    phone: String,
    resetToken: String,
    code: String,
    newPassword: String,
    confirmPassword: String,
    setSubmitAttempted: (Boolean) -> Unit,
    onResetPassword: (String, String, String, String) -> Unit
) {
    // Set before the checks, so PhoneNumberError can show right away.
    setSubmitAttempted(true)
    // A six-digit code and a confirmed new password of at least ten characters are required.
    if (isPhoneValid && code.length == 6 && newPassword.length >= 10 && newPassword == confirmPassword) {
        onResetPassword(phone.trim(), resetToken, code, newPassword)
    }
}
