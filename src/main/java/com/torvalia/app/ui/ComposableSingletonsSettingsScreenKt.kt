/*
 * Holds fixed composable lambdas that a settings screen passes as slots: the title, message,
 * confirm label and cancel label for four confirmation dialogs (clearing the coach voice cache,
 * deleting local data, deleting server data and resetting settings), plus several button labels
 * and an about-product section. Lambdas with a RowScope receiver match the row-scoped content slot
 * that Material3 buttons take, plain () -> Unit ones suit title or text slots, and ColumnScope
 * ones emit into a column. Those that read MaterialTheme.colorScheme pick up the theme in effect
 * wherever they are invoked.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each lambda here captures no state, so it is built once and the same instance is reused on every
 * recomposition.
 */
internal object ComposableSingletonsSettingsScreenKt {
    /**
     * The confirm label is drawn in the theme's error color to flag an irreversible action; the
     * local and server delete confirmations repeat this, while the reset confirmation keeps the
     * default text color.
     */
    val clearVoiceCacheConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "پاک کن",
            color = MaterialTheme.colorScheme.error,
        )
    }

    val clearVoiceCacheCancelLabel: @Composable RowScope.() -> Unit = { Text("انصراف") }

    val clearVoiceCacheTitle: @Composable () -> Unit = {
        Text("پاک‌کردن کش صدای مربی؟")
    }

    /**
     * The message says that only stored coach audio files are removed, while personally recorded
     * voices, workout data and settings are kept.
     */
    val clearVoiceCacheMessage: @Composable () -> Unit = {
        Text("فایل‌های صوتی مربی ذخیره‌شده در همین گوشی پاک می‌شوند. صداهای شخصی ضبط‌شده باقی می‌مانند و داده‌های تمرین و تنظیمات شما نیز حفظ می‌شوند.")
    }

    val deleteLocalDataConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "حذف همه",
            color = MaterialTheme.colorScheme.error,
        )
    }

    val deleteLocalDataCancelLabel: @Composable RowScope.() -> Unit = { Text("انصراف") }

    val deleteLocalDataTitle: @Composable () -> Unit = {
        Text("همه داده‌های محلی پاک شوند؟")
    }

    /**
     * The message lists every kind of on-device data that is removed and warns that this cannot be
     * undone.
     */
    val deleteLocalDataMessage: @Composable () -> Unit = {
        Text("برنامه هفتگی، تاریخچه، دفترچه بدن و تغذیه، ثبت‌های غذا و آب، عکس‌های خصوصی، کش صدا، خروجی‌های موقت و تنظیمات این گوشی پاک می‌شوند. این کار قابل بازگشت نیست.")
    }

    val deleteServerDataConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "حذف از سرور",
            color = MaterialTheme.colorScheme.error,
        )
    }

    val deleteServerDataCancelLabel: @Composable RowScope.() -> Unit = { Text("انصراف") }

    val deleteServerDataTitle: @Composable () -> Unit = {
        Text("داده‌های سرور حذف شوند؟")
    }

    /**
     * The message says that the synced server copy is removed, the local copy on the phone stays,
     * and the step cannot be undone.
     */
    val deleteServerDataMessage: @Composable () -> Unit = {
        Text("نسخه همگام‌شدهٔ برنامه، دفترچه، غذا و آب، عکس‌های پیشرفت، کتابخانه غذا، برنامه مربی و متن/رسانهٔ نگه‌داری‌شدهٔ هوشمند از سرور حذف می‌شود. نسخه محلی گوشی باقی می‌ماند و این کار قابل بازگشت نیست.")
    }

    val resetSettingsConfirmLabel: @Composable RowScope.() -> Unit = {
        Text("بازنشانی")
    }

    val resetSettingsCancelLabel: @Composable RowScope.() -> Unit = { Text("انصراف") }

    val resetSettingsTitle: @Composable () -> Unit = {
        Text("تنظیمات به حالت اولیه برگردند؟")
    }

    /**
     * The message says that only appearance, voice and smart-feature settings return to their
     * defaults, and that the plan, history, profile, food, water and audio files are not deleted.
     */
    val resetSettingsMessage: @Composable () -> Unit = {
        Text("تنظیمات ظاهر، صدا و امکانات هوشمند به حالت اولیه بازمی‌گردند. برنامهٔ تمرین، تاریخچه، پروفایل، غذا، آب و فایل‌های صوتی شما حذف نمی‌شوند.")
    }

    val clearAudioFilesLabel: @Composable RowScope.() -> Unit = {
        Text("پاک‌کردن فایل‌های صوتی ذخیره‌شده")
    }

    /**
     * This label and the guide label use 11.sp, smaller than the other labels, which leave the
     * font size to Text's default.
     */
    val playCueLabel: @Composable RowScope.() -> Unit = {
        Text("پخش", fontSize = 11.sp)
    }

    val exerciseGuideLabel: @Composable RowScope.() -> Unit = {
        Text("راهنما", fontSize = 11.sp)
    }

    val resetSettingsOnlyLabel: @Composable RowScope.() -> Unit = {
        Text("بازنشانی فقط تنظیمات")
    }

    val deleteLocalDataLabel: @Composable RowScope.() -> Unit = {
        Text("حذف همه اطلاعات محلی")
    }

    /**
     * The section title is emitted before the card, both in the settings column.
     */
    val aboutProductSection: @Composable ColumnScope.() -> Unit = {
        SettingsSectionTitle(title = "درباره محصول")

        AboutProductCard()
    }

    val backLabel: @Composable RowScope.() -> Unit = { Text("بازگشت") }

    /**
     * This lambda and otherEmptyContent emit nothing, so they can fill a slot that needs a value
     * but should draw nothing.
     */
    val emptyContent: @Composable () -> Unit = { }

    val aboutProductCardContent: @Composable ColumnScope.() -> Unit = {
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
    }

    val otherEmptyContent: @Composable () -> Unit = { }

    val stopDownloadLabel: @Composable RowScope.() -> Unit = {
        Text("توقف دریافت")
    }
}
