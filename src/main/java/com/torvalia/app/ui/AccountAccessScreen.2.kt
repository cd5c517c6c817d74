package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.torvalia.app.data.TorvaLiaAccount
import com.torvalia.app.model.WellnessJournal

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
    onOpenPrivacyPolicy: () -> Unit,
    showOutlinedButton: Boolean,
) {
    LazyColumn {
        item {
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
                // The return-to-workout button is shown only when the caller asks for it.
                if (showOutlinedButton) {
                    TorvaLiaOutlinedButton(onClick = onBackToWorkout) { FarsiText("تمرین") }
                }
            }
        }
        // A null account is the only signal for guest mode; every account-only card lives in this
        // branch.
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
                        // Only the exact role "coach" gets the referral code and commission line;
                        // any other role, including null or an unexpected value, is shown as an
                        // athlete. A missing code renders as empty text and a missing rate as 0.0.
                        FarsiText(
                            text = if (account.role == "coach") {
                                "نقش: مربی · کد معرفی ${account.coachCode.orEmpty()} · سهم ${account.commissionRatePercent ?: 0.0}٪"
                            } else {
                                "نقش: ورزشکار"
                            },
                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                        )
                        // A "disabled" status replaces the credit balance rather than appearing
                        // next to it, so a disabled account never shows its balance here.
                        FarsiText(
                            text = if (account.accountStatus == "disabled") {
                                "وضعیت حساب: غیرفعال"
                            } else {
                                "موجودی اعتبار: ${account.creditBalanceRials.formatRials()} ریال"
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
            item {
                // isWorking is one flag shared by every auth request in this state, so any request
                // in flight, such as an account deletion, also disables sign-out until it
                // finishes.
                TorvaLiaOutlinedButton(
                    onClick = onSignOut,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.isWorking,
                ) {
                    FarsiText(if (state.isWorking) "در حال خروج…" else "خروج از حساب روی این گوشی")
                }
            }
            item {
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
            item {
                // The deletion card and the login form both read the same errorMessage, but only
                // one branch is composed at a time, so an error never shows twice.
                AccountDeletionCard(
                    isWorking = state.isWorking,
                    errorMessage = state.errorMessage,
                    onDeleteAccount = onDeleteAccount,
                    onOpenPrivacyPolicy = onOpenPrivacyPolicy,
                )
            }
        } else {
            item {
                GuestLoginBenefitsCard()
            }
            item { OfflineFreeTierCard() }
            item {
                // Password-reset progress comes from the state rather than local fields, so the
                // form follows whatever the state holds, including a reset already under way.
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
                    onOpenPrivacyPolicy = onOpenPrivacyPolicy,
                )
            }
        }
        // This note sits outside the branch, so signed-in users and guests both see it.
        item {
            FarsiText(
                text = "کیسه بوکس مجازی فقط بعد از ورود و دریافت مجوز برای همین حساب فعال می‌شود. اگر مدت اعتبار تمام شود یا ارتباط برای یک دوره ناموفق بماند، دوربین همچنان کار می‌کند و فقط تشخیص مشت قطع می‌شود. مهارت‌ها، دوره‌ها و اشتراک شما فقط از WellO دریافت شده و احراز آن‌ها روی پرداخت/هویت معتبر پشت مرز WellO انجام می‌شود.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
