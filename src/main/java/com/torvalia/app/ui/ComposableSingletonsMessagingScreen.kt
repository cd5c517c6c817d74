package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Each value captures no state, so one shared instance serves every composition. Passing the same
 * lambda object lets Compose see the parameter as unchanged and skip that slot; capturing a local
 * value here would break this sharing.
 */
internal object ComposableSingletonsMessagingScreen {
    internal val lambda1339908732: @Composable () -> Unit = { Text("جست‌وجوی کاربر") }

    /**
     * The RowScope receiver fits slots whose content is laid out in a Row, such as Material3
     * button content. A plain () -> Unit cannot be passed there.
     */
    internal val lambdaNeg1016010589: @Composable RowScope.() -> Unit = { Text("بازگشت") }

    internal val lambdaNeg1492342215: @Composable () -> Unit = { Text("توضیح") }

    internal val lambdaNeg1609304357: @Composable () -> Unit = { Text("نام کاربر را بنویسید") }

    internal val lambdaNeg1613825341: @Composable RowScope.() -> Unit = { Text("تازه‌سازی") }

    internal val lambdaNeg1772442599: @Composable RowScope.() -> Unit = { Text("اتاق جدید") }

    internal val lambdaNeg1823076754: @Composable RowScope.() -> Unit = { Text("رد") }

    internal val lambdaNeg1050820195: @Composable RowScope.() -> Unit = { Text("ساخت") }

    internal val lambdaNeg922848892: @Composable RowScope.() -> Unit = { Text("بستن") }

    /**
     * LazyItemScope lambdas are only callable as item content inside a lazy list.
     */
    internal val lambdaNeg1555204648: @Composable LazyItemScope.() -> Unit = { AppStateCard(AppStateKind.EMPTY, "کاربری پیدا نشد", "نام یا ایمیل دیگری را امتحان کنید.") }

    internal val lambdaNeg54627030: @Composable () -> Unit = { Text("جست‌وجوی اتاق") }

    internal val lambdaNeg598113488: @Composable () -> Unit = { Text("جستجوی کاربر برای دعوت") }

    internal val lambdaNeg1467963774: @Composable () -> Unit = { Text("نام اتاق") }

    internal val lambdaNeg1206545575: @Composable RowScope.() -> Unit = { Text("دعوت") }

    internal val lambdaNeg481381617: @Composable () -> Unit = { Text("کاربران و چت") }

    internal val lambdaNeg2122274047: @Composable () -> Unit = { Text("پیام اتاق") }

    internal val lambdaNeg256346855: @Composable LazyItemScope.() -> Unit = { Text("گفت‌وگوهای اخیر", modifier = Modifier.padding(top = 8.dp), fontWeight = FontWeight.Bold) }

    internal val lambdaNeg410363333: @Composable RowScope.() -> Unit = { Text("اخراج") }

    internal val lambdaNeg2030816241: @Composable RowScope.() -> Unit = { Text("درخواست عضویت") }

    /**
     * Same text as lambda1856904023 but a separate instance, so editing one label leaves the other
     * unchanged.
     */
    internal val lambda740847986: @Composable RowScope.() -> Unit = { Text("ارسال") }

    internal val lambda1159240135: @Composable RowScope.() -> Unit = { Text("پذیرش دعوت") }

    internal val lambda1856904023: @Composable RowScope.() -> Unit = { Text("ارسال") }

    internal val lambda531693233: @Composable () -> Unit = { Text("ساخت اتاق مربی") }

    /**
     * Same text as lambdaNeg922848892 but a separate instance, so editing one label leaves the
     * other unchanged.
     */
    internal val lambda1745033926: @Composable RowScope.() -> Unit = { Text("بستن") }

    internal val lambda326654519: @Composable LazyItemScope.() -> Unit = { Text("اولین پیام را بفرستید.", color = MaterialTheme.colorScheme.onSurfaceVariant) }

    internal val lambda94097681: @Composable LazyItemScope.() -> Unit = { Text("اتاق‌های قابل مشاهده", fontWeight = FontWeight.Bold) }

    internal val lambda1967985332: @Composable LazyItemScope.() -> Unit = { AppStateCard(AppStateKind.EMPTY, "هنوز گفت‌وگویی ندارید", "با جست‌وجوی یک کاربر، گفت‌وگوی جدید را شروع کنید.") }

    internal val lambda457751917: @Composable LazyItemScope.() -> Unit = { AppStateCard(AppStateKind.EMPTY, "اتاقی پیدا نشد", "اتاق‌های قابل مشاهده بعد از تازه‌سازی نمایش داده می‌شوند.") }

    internal val lambda313381559: @Composable RowScope.() -> Unit = { Text("تأیید") }

    internal val lambda690679788: @Composable RowScope.() -> Unit = { Text("انصراف") }

    internal val lambda892773181: @Composable LazyItemScope.() -> Unit = { Text("نتیجهٔ جست‌وجو", fontWeight = FontWeight.Bold) }

    internal val lambda1755285256: @Composable () -> Unit = { Text("پیام") }

    internal val lambda792616838: @Composable () -> Unit = { Text("اتاق‌ها") }
}
