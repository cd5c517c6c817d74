/*
 * Holds the chat screen's fixed labels and icons as composable lambdas stored in vals, so each
 * lambda is created once and can be passed straight to Material 3 slot parameters such as button
 * content, text field labels or list items. Lambdas with a RowScope receiver fit button content
 * slots, and the plain ones fit label, placeholder and icon slots. surfaceItem nests
 * inputPlaceholder inside a rounded Surface, so those two must keep compatible types.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.torvalia.app.R

/**
 * Shared composable slot lambdas (labels, icons, loading bubble) used by the assistant chat screen.
 */
object AssistantChatScreenSingletons {
    /**
     * The padding is on the text rather than on the Surface, so the bubble in surfaceItem gets its
     * inner spacing from here. The onSecondaryContainer text colour pairs with the
     * secondaryContainer background used there.
     */
    val inputPlaceholder: @Composable () -> Unit = {
        Text("در حال آماده‌کردن پاسخ…", modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp), color = MaterialTheme.colorScheme.onSecondaryContainer)
    }

    /**
     * The LazyItemScope receiver lets this be passed directly as the content of a lazy list item.
     * It reuses inputPlaceholder as the Surface content instead of building its own text.
     */
    val surfaceItem: @Composable LazyItemScope.() -> Unit = {
        Surface(
            shape = RoundedCornerShape(18.dp),
            color = MaterialTheme.colorScheme.secondaryContainer,
            content = inputPlaceholder,
        )
    }

    val deleteButtonLabel: @Composable RowScope.() -> Unit = { Text("حذف") }

    val nameLabel: @Composable () -> Unit = { Text("پیام شما") }

    val exampleHint: @Composable () -> Unit = { Text("مثلاً: برنامه‌ام را بررسی کن") }

    val attachIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_attach_file), contentDescription = "پیوست دوربین یا فایل")
    }

    val dorbinLabel: @Composable () -> Unit = { Text("دوربین") }

    /**
     * A null contentDescription makes accessibility services skip this icon, leaving the
     * neighbouring label to describe the option. The same holds for imageIcon.
     */
    val cameraIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_camera), contentDescription = null)
    }

    val profilePhotoLabel: @Composable () -> Unit = { Text("فایل عکس") }

    val imageIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_image_file), contentDescription = null)
    }

    val sendIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_send), contentDescription = "ارسال پیام")
    }

    val editSaveLabel: @Composable RowScope.() -> Unit = { Text("تأیید و ذخیره") }

    val cancelEditLabel: @Composable RowScope.() -> Unit = { Text("انصراف") }

    val historyLabel: @Composable RowScope.() -> Unit = { Text("ذخیره") }

    val cancelHistoryLabel: @Composable RowScope.() -> Unit = { Text("انصراف") }

    val deleteQuestion: @Composable () -> Unit = { Text("غذا و آب ذخیره شود؟") }

    val confirmReplaceLabel: @Composable RowScope.() -> Unit = { Text("تأیید و جایگزینی") }

    val cancelReplaceLabel: @Composable RowScope.() -> Unit = { Text("انصراف") }

    val reviewProgramLabel: @Composable () -> Unit = { Text("بررسی پیش‌نویس برنامه") }

    val reviewSaveInTableLabel: @Composable RowScope.() -> Unit = { Text("تأیید و ذخیره در جدول") }

    val reviewProgramButton: @Composable RowScope.() -> Unit = { Text("بررسی برنامه") }

    val reviewConfirmLabel: @Composable RowScope.() -> Unit = { Text("بررسی و تأیید") }

    val reviewConfirmSaveLabel: @Composable RowScope.() -> Unit = { Text("بررسی و تأیید ذخیره") }
}
