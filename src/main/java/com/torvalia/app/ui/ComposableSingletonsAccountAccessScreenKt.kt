/*
 * Holds prebuilt composable lambdas for the account access screen: labels for form fields and
 * buttons, plus two information cards. Each value is a property of a singleton object, so it is
 * built once and every call site that passes it reuses the same lambda. The receiver type decides
 * where each lambda fits. RowScope lambdas match Material 3 button content slots, plain lambdas
 * match text field label slots, and LazyItemScope lambdas serve as lazy list items. None holds
 * state; each shows fixed strings and theme colors.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Shared, state-free composable lambdas of the account access screen.
internal object ComposableSingletonsAccountAccessScreenKt {
    /**
     * Each lambda is built once, so call sites share one instance. The label reads "Back".
     */
    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text("بازگشت")
        Unit
    }

    /**
     * Body text uses onSecondaryContainer to contrast with the secondaryContainer background that
     * loginRequiredCard gives the card. Changing one color without the other breaks that pairing.
     */
    internal val loginRequiredContent: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
            content = { Text("ورود الزامی است", fontWeight = FontWeight.Black)
                Text("برای استفاده از برنامه، تمرین، دوربین، مربی هوشمند و ذخیرهٔ اطلاعات، ابتدا با شماره موبایل وارد شوید یا حساب بسازید.",
                color = MaterialTheme.colorScheme.onSecondaryContainer) },
        )
        Unit
    }

    /**
     * The content property is read when this lambda runs, not when the object is built, so the
     * order in which the two properties are declared does not matter.
     */
    internal val loginRequiredCard: @Composable LazyItemScope.() -> Unit = {
        TorvaLiaCard(
            containerColor = MaterialTheme.colorScheme.secondaryContainer,
            content = loginRequiredContent,
        )
        Unit
    }

    internal val signUpHint: @Composable LazyItemScope.() -> Unit = {
        Text("برای ساخت حساب، شماره موبایل ایرانی و رمز عبور خود را وارد کنید. شماره موبایل شناسه یکتای حساب شماست.",
        color = MaterialTheme.colorScheme.onSurfaceVariant)
        Unit
    }

    /**
     * Uses the same layout as loginRequiredContent (16 dp padding, 6 dp gaps, bold title, then
     * body) but the tertiary color pair, which sets the privacy notice apart from the login
     * notice.
     */
    internal val privacyNoticeContent: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
            content = { Text("حریم خصوصی", fontWeight = FontWeight.Black)
                Text("رمز عبور برای ورود امن به سرور ارسال می‌شود و در برنامه ذخیره نمی‌شود. گوشی فقط یک نشست رمزگذاری‌شده نگه می‌دارد. اطلاعات اتصال همیشه روی سرور امن می‌ماند.",
                color = MaterialTheme.colorScheme.onTertiaryContainer) },
        )
        Unit
    }

    internal val privacyNoticeCard: @Composable LazyItemScope.() -> Unit = {
        TorvaLiaCard(
            containerColor = MaterialTheme.colorScheme.tertiaryContainer,
            content = privacyNoticeContent,
        )
        Unit
    }

    internal val currentPasswordLabel: @Composable () -> Unit = {
        Text("رمز عبور فعلی")
        Unit
    }

    /**
     * The label asks the user to type the Latin word DELETE. It is kept untranslated inside the
     * Persian sentence so the word shown is exactly the one to enter.
     */
    internal val typeDeleteToConfirmLabel: @Composable () -> Unit = {
        Text("برای تأیید بنویسید DELETE")
        Unit
    }

    internal val resetPhoneLabel: @Composable () -> Unit = {
        Text("شماره موبایل")
        Unit
    }

    internal val smsCodeLabel: @Composable () -> Unit = {
        Text("کد پیامک‌شده")
        Unit
    }

    internal val newPasswordLabel: @Composable () -> Unit = {
        Text("رمز عبور جدید")
        Unit
    }

    internal val repeatNewPasswordLabel: @Composable () -> Unit = {
        Text("تکرار رمز عبور جدید")
        Unit
    }

    internal val resendCodeLabel: @Composable RowScope.() -> Unit = {
        Text("ارسال دوباره کد")
        Unit
    }

    internal val backToLoginLabel: @Composable RowScope.() -> Unit = {
        Text("بازگشت به ورود")
        Unit
    }

    /**
     * Shows the same text as backToLoginLabel but is a separate instance, so the reset-finished
     * screen and the reset form can change their button text independently.
     */
    internal val resetDoneBackToLoginLabel: @Composable RowScope.() -> Unit = {
        Text("بازگشت به ورود")
        Unit
    }

    internal val haveAccountLoginLabel: @Composable RowScope.() -> Unit = {
        Text("حساب دارید؟ ورود")
        Unit
    }

    /**
     * The selected and unselected athlete lambdas show identical text, as do the two coach
     * lambdas. Any visual difference between the selected and unselected states must come from the
     * caller, not from these.
     */
    internal val selectedAthleteLabel: @Composable RowScope.() -> Unit = {
        Text("ورزشکار")
        Unit
    }

    internal val unselectedCoachLabel: @Composable RowScope.() -> Unit = {
        Text("مربی")
        Unit
    }

    internal val unselectedAthleteLabel: @Composable RowScope.() -> Unit = {
        Text("ورزشکار")
        Unit
    }

    internal val selectedCoachLabel: @Composable RowScope.() -> Unit = {
        Text("مربی")
        Unit
    }

    internal val displayNameLabel: @Composable () -> Unit = {
        Text("نام نمایشی")
        Unit
    }

    /**
     * The label marks the coach invite code as optional. The hint below tells the user to leave
     * the field empty when no coach gave a code.
     */
    internal val coachInviteCodeLabel: @Composable () -> Unit = {
        Text("کد معرفی مربی (اختیاری)")
        Unit
    }

    internal val coachInviteCodeHint: @Composable () -> Unit = {
        Text("اگر مربی کد داده است وارد کنید؛ در غیر این صورت خالی بگذارید.")
        Unit
    }

    internal val phoneNumberLabel: @Composable () -> Unit = {
        Text("شماره موبایل")
        Unit
    }

    internal val passwordLabel: @Composable () -> Unit = {
        Text("رمز عبور")
        Unit
    }

    internal val forgotPasswordLabel: @Composable RowScope.() -> Unit = {
        Text("فراموشی رمز عبور")
        Unit
    }

    internal val createAccountLabel: @Composable RowScope.() -> Unit = {
        Text("ساخت حساب")
        Unit
    }
}
