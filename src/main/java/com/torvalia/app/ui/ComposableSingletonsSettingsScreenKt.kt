package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each lambda here captures no state, so it is built once and the same instance is reused on every
 * recomposition. The number passed to composableLambdaInstance is that lambda's group key, so keep
 * the keys distinct within this object.
 */
internal object `ComposableSingletons$SettingsScreenKt` {
    /**
     * Destructive confirm labels use the error color, while the matching "cancel" labels keep the
     * default color. This applies at each of the four dialogs below.
     */
    val `lambda$658108483`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(658108483, false) @Composable { it: RowScope ->
        Text(
            text = "پاک کن",
            color = MaterialTheme.colorScheme.error,
        )
    } as (RowScope, Composer, Int) -> Unit

    val `lambda$1800567169`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1800567169, false) @Composable { it: RowScope -> Text("انصراف") } as (RowScope, Composer, Int) -> Unit

    val `lambda$229520412`: (Composer, Int) -> Unit = composableLambdaInstance(229520412, false) @Composable {
        // Many Persian words here contain zero-width non-joiners (half-spaces), which keep the
        // word parts from joining. Preserve them when editing, or the rendered words change shape.
        Text("پاک‌کردن کش صدای مربی؟")
    } as (Composer, Int) -> Unit

    val `lambda$800749755`: (Composer, Int) -> Unit = composableLambdaInstance(800749755, false) @Composable {
        // This body text promises that personal recordings, workout data and settings survive. The
        // clear action it confirms must keep that promise.
        Text("فایل‌های صوتی مربی ذخیره‌شده در همین گوشی پاک می‌شوند. صداهای شخصی ضبط‌شده باقی می‌مانند و داده‌های تمرین و تنظیمات شما نیز حفظ می‌شوند.")
    } as (Composer, Int) -> Unit

    val `lambda$135149946`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(135149946, false) @Composable { it: RowScope ->
        Text(
            text = "حذف همه",
            color = MaterialTheme.colorScheme.error,
        )
    } as (RowScope, Composer, Int) -> Unit

    val `lambda$-1473680584`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1473680584, false) @Composable { it: RowScope -> Text("انصراف") } as (RowScope, Composer, Int) -> Unit

    val `lambda$578874131`: (Composer, Int) -> Unit = composableLambdaInstance(578874131, false) @Composable {
        Text("همه داده‌های محلی پاک شوند؟")
    } as (Composer, Int) -> Unit

    val `lambda$-225541134`: (Composer, Int) -> Unit = composableLambdaInstance(-225541134, false) @Composable {
        // This text lists everything the full local wipe removes and says it cannot be undone.
        // Keep it in step with what the wipe actually deletes.
        Text("برنامه هفتگی، تاریخچه، دفترچه بدن و تغذیه، ثبت‌های غذا و آب، عکس‌های خصوصی، کش صدا، خروجی‌های موقت و تنظیمات این گوشی پاک می‌شوند. این کار قابل بازگشت نیست.")
    } as (Composer, Int) -> Unit

    val `lambda$1768047675`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1768047675, false) @Composable { it: RowScope ->
        Text(
            text = "حذف از سرور",
            color = MaterialTheme.colorScheme.error,
        )
    } as (RowScope, Composer, Int) -> Unit

    val `lambda$159217145`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(159217145, false) @Composable { it: RowScope -> Text("انصراف") } as (RowScope, Composer, Int) -> Unit

    val `lambda$-2083195436`: (Composer, Int) -> Unit = composableLambdaInstance(-2083195436, false) @Composable {
        Text("داده‌های سرور حذف شوند؟")
    } as (Composer, Int) -> Unit

    val `lambda$1407356595`: (Composer, Int) -> Unit = composableLambdaInstance(1407356595, false) @Composable {
        // This text states that server deletion leaves the phone's local copy intact and cannot be
        // undone.
        Text("نسخه همگام‌شدهٔ برنامه، دفترچه، غذا و آب، عکس‌های پیشرفت، کتابخانه غذا، برنامه مربی و متن/رسانهٔ نگه‌داری‌شدهٔ هوشمند از سرور حذف می‌شود. نسخه محلی گوشی باقی می‌ماند و این کار قابل بازگشت نیست.")
    } as (Composer, Int) -> Unit

    val `lambda$-894021892`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-894021892, false) @Composable { it: RowScope ->
        Text("بازنشانی")
    } as (RowScope, Composer, Int) -> Unit

    val `lambda$1792114874`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1792114874, false) @Composable { it: RowScope -> Text("انصراف") } as (RowScope, Composer, Int) -> Unit

    val `lambda$-450297707`: (Composer, Int) -> Unit = composableLambdaInstance(-450297707, false) @Composable {
        Text("تنظیمات به حالت اولیه برگردند؟")
    } as (Composer, Int) -> Unit

    val `lambda$-1254712972`: (Composer, Int) -> Unit = composableLambdaInstance(-1254712972, false) @Composable {
        // This text states that a settings reset leaves the plan, history, profile, food, water
        // and audio files untouched.
        Text("تنظیمات ظاهر، صدا و امکانات هوشمند به حالت اولیه بازمی‌گردند. برنامهٔ تمرین، تاریخچه، پروفایل، غذا، آب و فایل‌های صوتی شما حذف نمی‌شوند.")
    } as (Composer, Int) -> Unit

    val `lambda$228603777`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(228603777, false) @Composable { it: RowScope ->
        Text("پاک‌کردن فایل‌های صوتی ذخیره‌شده")
    } as (RowScope, Composer, Int) -> Unit

    /**
     * The 11.sp size keeps these short action labels compact.
     */
    val `lambda$853358586`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(853358586, false) @Composable { it: RowScope ->
        Text("پخش", fontSize = 11.sp)
    } as (RowScope, Composer, Int) -> Unit

    val `lambda$1462392788`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1462392788, false) @Composable { it: RowScope ->
        Text("راهنما", fontSize = 11.sp)
    } as (RowScope, Composer, Int) -> Unit

    val `lambda$-2099802528`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-2099802528, false) @Composable { it: RowScope ->
        Text("بازنشانی فقط تنظیمات")
    } as (RowScope, Composer, Int) -> Unit

    val `lambda$-1283914881`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1283914881, false) @Composable { it: RowScope ->
        Text("حذف همه اطلاعات محلی")
    } as (RowScope, Composer, Int) -> Unit

    /**
     * The section title is emitted before the card, so both occupy one lazy-list item.
     */
    val `lambda$-1696915044`: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-1696915044, false) @Composable { it: LazyItemScope ->
        SettingsSectionTitle(title = "درباره محصول")

        AboutProductCard()
    } as (LazyItemScope, Composer, Int) -> Unit

    val `lambda$1119777573`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1119777573, false) @Composable { it: RowScope -> Text("بازگشت") } as (RowScope, Composer, Int) -> Unit

    /**
     * This lambda draws nothing.
     */
    val `lambda$474794461`: (Composer, Int) -> Unit = composableLambdaInstance(474794461, false) @Composable { } as (Composer, Int) -> Unit

    /**
     * The 18.dp padding and 7.dp spacing set the inner layout of the about card.
     */
    val `lambda$-1239473650`: (ColumnScope, Composer, Int) -> Unit = composableLambdaInstance(-1239473650, false) @Composable { it: ColumnScope ->
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp),
        ) {
            WellOLogo(size = 52.dp)

            Text(
                text = "توسعه‌دهنده: کیان",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            Text(
                text = "تمرین، مربی صوتی و ابزارهای هوشمند برای همراهی روزانه شما.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                lineHeight = 18.sp,
            )
        }
    } as (ColumnScope, Composer, Int) -> Unit

    val `lambda$-329145481`: (Composer, Int) -> Unit = composableLambdaInstance(-329145481, false) @Composable { } as (Composer, Int) -> Unit

    val `lambda$257353356`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(257353356, false) @Composable { it: RowScope ->
        Text("توقف دریافت")
    } as (RowScope, Composer, Int) -> Unit
}
