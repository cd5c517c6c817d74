/*
 * Holds fixed composable lambdas for the first-run plan choice screen: a lazy-list header with
 * title and note, three button labels, and a spacer. As vals of an object, each is built once, so
 * every use gets the same lambda instance rather than a new one. Header and spacer take a
 * LazyItemScope receiver for list items, while labels take RowScope.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsFirstRunPlanChoiceScreenKt {
    // Header of the free plan list: title and a note that these plans stay on the device.
    internal val freePlansHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "۲۰ برنامه رایگان آماده",
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.titleLarge,
        )
        Text(
            text = "این برنامه‌ها روی گوشی هستند، اعتبار نمی‌خواهند و چیزی به سرویس هوشمند ارسال نمی‌کنند.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
        )
    }

    /**
     * Label for picking a free plan; its RowScope receiver fits a button's content slot.
     */
    internal val chooseFreePlanButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "انتخاب این برنامه رایگان",
        )
    }

    /**
     * Same RowScope label shape, for the smart plan option.
     */
    internal val smartPlanButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "ساخت برنامه هوشمند",
        )
    }

    /**
     * Label for opening the coach chat, also a RowScope slot.
     */
    internal val coachChatButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "گفت‌وگو با مربی",
        )
    }

    /**
     * Gives 8 dp of vertical gap as its own list item.
     */
    internal val headerSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(height = 8.dp))
    }
}
