package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Cached composable lambdas for the GymApp screens, each wrapping a Farsi text call.
internal object `ComposableSingletons$GymAppKt` {

    /**
     * The RowScope receiver means this fits only a Row-scoped content slot, such as button
     * content.
     */
    val lambda1: @Composable RowScope.() -> Unit = {
        Text(text = "به‌روزرسانی")
    }

    val lambda6: @Composable () -> Unit = {
        Text(text = "به‌روزرسانی خودکار بازار")
    }

    val lambda8: @Composable () -> Unit = {
        Text(text = "انتخاب حرکت اول")
    }

    /**
     * Reads MaterialTheme.colorScheme at composition, so the color follows whichever theme
     * encloses the item. An 18.sp line height over 12.sp text gives a 1.5 ratio for the wrapped
     * paragraph.
     */
    val lambda10: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "یک حرکت را انتخاب کنید؛ یک ست ۸ تکراری برای امروز ساخته می‌شود و تمرین فوراً شروع می‌شود.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            lineHeight = 18.sp,
        )
    }

    val lambda2: @Composable RowScope.() -> Unit = {
        Text(text = "بعداً")
    }

    val lambda7: @Composable () -> Unit = {
        Text(text = "می‌توانید به بازار اجازه دهید نسخه‌های جدید WellO را روزانه بررسی و در صورت امکان خودکار دریافت کند.")
    }

    val lambda12: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "حرکت را خودتان انتخاب کنید؛ بعد از افزودن، ست، تکرار و وزن هدف را تنظیم کنید. دامنهٔ حرکت و کیفیت فقط هنگام اجرای MediaPipe ثبت می‌شود و از قبل در برنامه تنظیم نمی‌شود.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            lineHeight = 18.sp,
        )
    }

    val lambda3: @Composable () -> Unit = {
        Text(text = "نسخهٔ جدید WellO")
    }

    val lambda9: @Composable RowScope.() -> Unit = {
        Text(text = "انصراف")
    }

    /**
     * Same text as lambda9 but a separate value, so editing one leaves the other unchanged.
     */
    val lambda11: @Composable RowScope.() -> Unit = {
        Text(text = "انصراف")
    }

    /**
     * The LazyItemScope receiver limits use to item content inside a lazy list.
     */
    val lambda13: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "حرکت‌های قابل شمارش با MediaPipe",
            fontWeight = FontWeight.Black,
        )
    }

    val lambda4: @Composable RowScope.() -> Unit = {
        Text(text = "فعال‌سازی در بازار")
    }

    val lambda14: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "حرکت‌های ثبت دستی",
            fontWeight = FontWeight.Black,
        )
    }

    val lambda5: @Composable RowScope.() -> Unit = {
        Text(text = "فعلاً نه")
    }
}
