/*
 * Holds fixed composable content for a photo-training check screen: short Persian labels,
 * lazy-list items for privacy, loading and permission-denied states, and the bodies of a privacy
 * card and a progress card. Each value is a lambda stored once in an object, so callers pass the
 * same instance on every composition. Each lambda's receiver type decides which slot it fits:
 * RowScope for row content, LazyItemScope for list items, ColumnScope for card bodies.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsPhotoTrainingCheckScreen {
    val backButtonText: @Composable RowScope.() -> Unit = { Text("بازگشت") }

    val privacyCardItem: @Composable LazyItemScope.() -> Unit = { PhotoCheckPrivacyCard() }

    val selectPhotoText: @Composable RowScope.() -> Unit = { Text("انتخاب عکس") }

    val cameraText: @Composable RowScope.() -> Unit = { Text("دوربین") }

    val removeSelectedText: @Composable RowScope.() -> Unit = { Text("حذف عکس‌های انتخابی") }

    val loadingCardItem: @Composable LazyItemScope.() -> Unit = { LoadingCard() }

    /**
     * The item is built only from constants, so it shows the same title and message whatever
     * caused the denial.
     */
    val permissionDeniedItem: @Composable LazyItemScope.() -> Unit = {
        AppStateCard(
            kind = AppStateKind.PERMISSION_DENIED,
            title = "دسترسی به بررسی هوشمند لازم است",
            message = "امکانات هوشمند و اعتبار حساب را بررسی کنید و دوباره تلاش کنید.",
        )
    }

    val submitText: @Composable RowScope.() -> Unit = { Text("ارسال و بررسی") }

    val cancelText: @Composable RowScope.() -> Unit = { Text("انصراف") }

    /**
     * Unlike the other values, this lambda has no receiver, so it fits a slot that takes a plain
     * composable parameter.
     */
    val confirmQuestionText: @Composable () -> Unit = { Text("ارسال عکس‌ها برای بررسی؟") }

    /**
     * Both texts use onPrimaryContainer, the color Material 3 pairs with a primaryContainer
     * background.
     */
    val privacyCardContent: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "محدوده و حریم خصوصی",
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                fontWeight = FontWeight.Black,
            )

            Text(
                "این ابزار فقط هم‌راستایی قابل‌مشاهده در عکس و تمرین‌های عمومی را بررسی می‌کند. برای تشخیص، آسیب، درد، خطر، ترکیب بدن یا ظاهر استفاده نمی‌شود.",
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                fontSize = 13.sp,
            )
        }
    }

    /**
     * This card body uses the same 18dp padding as the privacy card but 10dp gaps, and its
     * footnote uses the secondary onSurfaceVariant color.
     */
    val progressCardContent: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text("عکس‌ها در حال بررسی هستند", fontWeight = FontWeight.Black)
            // No progress value is passed, so the indicator is indeterminate and keeps animating
            // while this content is shown.
            LinearProgressIndicator(Modifier.fillMaxWidth())
            Text(
                "نتیجه فقط پس از آماده‌شدن نمایش داده می‌شود.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
            )
        }
    }

    val refreshText: @Composable RowScope.() -> Unit = { Text("بررسی تازه") }
}
