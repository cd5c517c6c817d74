package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Shared, state-free composable lambdas of the account access screen.
internal object ComposableSingletonsAccountAccessScreenKt {
    /**
     * Each lambda is built once with a fixed key and the tracking flag off, so call sites share
     * one instance; every key here is distinct. The label reads "Back".
     */
    internal val `lambda$1945704150` = composableLambdaInstance(
        1945704150,
        false
    ) @Composable { it: RowScope ->
        Text("بازگشت")
        Unit
    } as @Composable RowScope.() -> Unit

    /**
     * Login-required notice: sign in or create an account with a mobile number before using the
     * app.
     */
    internal val `lambda$54940572` = composableLambdaInstance(
        54940572,
        false
    ) @Composable { it: ColumnScope ->
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
            content = { Text("ورود الزامی است", fontWeight = FontWeight.Black)
                Text("برای استفاده از برنامه، تمرین، دوربین، مربی هوشمند و ذخیرهٔ اطلاعات، ابتدا با شماره موبایل وارد شوید یا حساب بسازید.",
                color = MaterialTheme.colorScheme.onSecondaryContainer) },
        )
        Unit
    } as @Composable ColumnScope.() -> Unit

    /**
     * This reads an earlier property, and object properties initialize top to bottom, so the
     * referenced lambda must stay declared above this one or it is still null here.
     */
    internal val `lambda$1780268569` = composableLambdaInstance(
        1780268569,
        false
    ) @Composable { it: LazyItemScope ->
        TorvaLiaCard(
            containerColor = MaterialTheme.colorScheme.secondaryContainer,
            content = `lambda$54940572`,
        )
        Unit
    } as @Composable LazyItemScope.() -> Unit

    /**
     * Sign-up hint: enter an Iranian mobile number and a password; the number is the account's
     * unique identifier.
     */
    internal val `lambda$-1911023806` = composableLambdaInstance(
        -1911023806,
        false
    ) @Composable { it: LazyItemScope ->
        Text("برای ساخت حساب، شماره موبایل ایرانی و رمز عبور خود را وارد کنید. شماره موبایل شناسه یکتای حساب شماست.",
        color = MaterialTheme.colorScheme.onSurfaceVariant)
        Unit
    } as @Composable LazyItemScope.() -> Unit

    /**
     * Privacy notice body, shown on the tertiary container card.
     */
    internal val `lambda$1003196457` = composableLambdaInstance(
        1003196457,
        false
    ) @Composable { it: ColumnScope ->
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
            content = { Text("حریم خصوصی", fontWeight = FontWeight.Black)
                Text("رمز عبور برای ورود امن به سرور ارسال می‌شود و در برنامه ذخیره نمی‌شود. گوشی فقط یک نشست رمزگذاری‌شده نگه می‌دارد. اطلاعات اتصال همیشه روی سرور امن می‌ماند.",
                color = MaterialTheme.colorScheme.onTertiaryContainer) },
        )
        Unit
    } as @Composable ColumnScope.() -> Unit

    /**
     * Reads the privacy lambda declared above; keep that declaration ahead of this one for the
     * same initialization-order reason.
     */
    internal val `lambda$-194061210` = composableLambdaInstance(
        -194061210,
        false
    ) @Composable { it: LazyItemScope ->
        TorvaLiaCard(
            containerColor = MaterialTheme.colorScheme.tertiaryContainer,
            content = `lambda$1003196457`,
        )
        Unit
    } as @Composable LazyItemScope.() -> Unit

    /**
     * Field label: current password.
     */
    internal val `lambda$-1728715651` = composableLambdaInstance(
        -1728715651,
        false
    ) @Composable {
        Text("رمز عبور فعلی")
        Unit
    } as @Composable () -> Unit

    internal val `lambda$749150580` = composableLambdaInstance(
        749150580,
        false
    ) @Composable {
        // The label asks the user to type DELETE to confirm; the word stays in Latin letters
        // inside the Persian text.
        Text("برای تأیید بنویسید DELETE")
        Unit
    } as @Composable () -> Unit

    internal val `lambda$1824562990` = composableLambdaInstance(
        1824562990,
        false
    ) @Composable {
        Text("شماره موبایل")
        Unit
    } as @Composable () -> Unit

    /**
     * Field label: code received by SMS.
     */
    internal val `lambda$-614849229` = composableLambdaInstance(
        -614849229,
        false
    ) @Composable {
        Text("کد پیامک‌شده")
        Unit
    } as @Composable () -> Unit

    internal val `lambda$1473525660` = composableLambdaInstance(
        1473525660,
        false
    ) @Composable {
        Text("رمز عبور جدید")
        Unit
    } as @Composable () -> Unit

    /**
     * Field label: repeat the new password.
     */
    internal val `lambda$643876667` = composableLambdaInstance(
        643876667,
        false
    ) @Composable {
        Text("تکرار رمز عبور جدید")
        Unit
    } as @Composable () -> Unit

    /**
     * Button text: resend code.
     */
    internal val `lambda$-799824464` = composableLambdaInstance(
        -799824464,
        false
    ) @Composable { it: RowScope ->
        Text("ارسال دوباره کد")
        Unit
    } as @Composable RowScope.() -> Unit

    internal val `lambda$-1012830371` = composableLambdaInstance(
        -1012830371,
        false
    ) @Composable { it: RowScope ->
        Text("بازگشت به ورود")
        Unit
    } as @Composable RowScope.() -> Unit

    /**
     * Same "back to login" text as the lambda above, kept as its own instance.
     */
    internal val `lambda$656571389` = composableLambdaInstance(
        656571389,
        false
    ) @Composable { it: RowScope ->
        Text("بازگشت به ورود")
        Unit
    } as @Composable RowScope.() -> Unit

    /**
     * Button text: already have an account, log in.
     */
    internal val `lambda$-1667149776` = composableLambdaInstance(
        -1667149776,
        false
    ) @Composable { it: RowScope ->
        Text("حساب دارید؟ ورود")
        Unit
    } as @Composable RowScope.() -> Unit

    internal val `lambda$1718221950` = composableLambdaInstance(
        1718221950,
        false
    ) @Composable { it: RowScope ->
        Text("ورزشکار")
        Unit
    } as @Composable RowScope.() -> Unit

    internal val `lambda$-1551291976` = composableLambdaInstance(
        -1551291976,
        false
    ) @Composable { it: RowScope ->
        Text("مربی")
        Unit
    } as @Composable RowScope.() -> Unit

    /**
     * Same "athlete" text as the earlier lambda, but a separate instance with its own key.
     */
    internal val `lambda$-302263921` = composableLambdaInstance(
        -302263921,
        false
    ) @Composable { it: RowScope ->
        Text("ورزشکار")
        Unit
    } as @Composable RowScope.() -> Unit

    /**
     * Same "coach" text as the earlier lambda, but a separate instance with its own key.
     */
    internal val `lambda$1046388181` = composableLambdaInstance(
        1046388181,
        false
    ) @Composable { it: RowScope ->
        Text("مربی")
        Unit
    } as @Composable RowScope.() -> Unit

    /**
     * Field label: display name.
     */
    internal val `lambda$-2132090939` = composableLambdaInstance(
        -2132090939,
        false
    ) @Composable {
        Text("نام نمایشی")
        Unit
    } as @Composable () -> Unit

    /**
     * Field label: coach referral code, marked optional.
     */
    internal val `lambda$-1312283894` = composableLambdaInstance(
        -1312283894,
        false
    ) @Composable {
        Text("کد معرفی مربی (اختیاری)")
        Unit
    } as @Composable () -> Unit

    /**
     * Supporting text: enter the code if a coach gave one, otherwise leave it empty.
     */
    internal val `lambda$-1811915619` = composableLambdaInstance(
        -1811915619,
        false
    ) @Composable {
        Text("اگر مربی کد داده است وارد کنید؛ در غیر این صورت خالی بگذارید.")
        Unit
    } as @Composable () -> Unit

    internal val `lambda$209894615` = composableLambdaInstance(
        209894615,
        false
    ) @Composable {
        Text("شماره موبایل")
        Unit
    } as @Composable () -> Unit

    internal val `lambda$-1634452928` = composableLambdaInstance(
        -1634452928,
        false
    ) @Composable {
        Text("رمز عبور")
        Unit
    } as @Composable () -> Unit

    /**
     * Button text: forgot password.
     */
    internal val `lambda$430763264` = composableLambdaInstance(
        430763264,
        false
    ) @Composable { it: RowScope ->
        Text("فراموشی رمز عبور")
        Unit
    } as @Composable RowScope.() -> Unit

    /**
     * Button text: create account.
     */
    internal val `lambda$-56100395` = composableLambdaInstance(
        -56100395,
        false
    ) @Composable { it: RowScope ->
        Text("ساخت حساب")
        Unit
    } as @Composable RowScope.() -> Unit
}
