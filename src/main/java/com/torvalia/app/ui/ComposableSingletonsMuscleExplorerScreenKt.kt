@file:Suppress("ktlint:standard:function-naming")

package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each member holds a lambda that captures no state, so one instance is shared by every call site
 * and recomposition instead of a new lambda being allocated each time.
 */
internal object ComposableSingletonsMuscleExplorerScreenKt {
    /**
     * The RowScope receiver lets this be passed directly to row-scoped content slots; the body
     * never uses the receiver.
     */
    internal var `lambda$-1343646022`: @Composable (RowScope.() -> Unit) =
        {
            Text(
                text = "بازگشت",
            )
        }

    /**
     * MaterialTheme.colorScheme is read when the lambda runs, so the color follows the theme
     * around the call site rather than one fixed at object creation.
     */
    internal var `lambda$-1621938571`: @Composable (() -> Unit) =
        {
            Text(
                text = "برای شروع روی سینه، پا، پشت، بازو یا هر ناحیه مشخص‌شده در نقشه بزنید.",
                modifier = Modifier.padding(14.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

    internal var `lambda$406828875`: @Composable (() -> Unit) =
        {
            Text(text = "فقط وسایل من")
        }

    internal var `lambda$-255742924`: @Composable (() -> Unit) =
        {
            Text(text = "همه")
        }

    internal var `lambda$1468565681`: @Composable (() -> Unit) =
        {
            Text(
                text = "با این فیلتر حرکتی پیدا نشد. «همه» یا وسیله دیگری را امتحان کنید.",
                modifier = Modifier.padding(16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

    /**
     * The lambda$1468565681 field is read when this lambda runs, not when the object is
     * initialized. Declaration order therefore doesn't matter, and assigning a new value to that
     * var changes this card's content too.
     */
    internal var `lambda$1043291606`: @Composable (LazyItemScope.() -> Unit) =
        {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                color = MaterialTheme.colorScheme.surfaceVariant,
                content = `lambda$1468565681`,
            )
        }

    internal var `lambda$869160158`: @Composable (RowScope.() -> Unit) =
        {
            Text(text = "پاک")
        }

    internal var `lambda$-989410690`: @Composable (() -> Unit) =
        {
            Text(text = "نام عضله یا ناحیه")
        }

    internal var `lambda$1886232575`: @Composable (() -> Unit) =
        {
            Text(text = "مثلاً دلتوئید، latissimus یا vastus")
        }

    internal var `lambda$466908544`: @Composable (() -> Unit) =
        {
            Text(
                text = "⌕",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 24.sp,
            )
        }

    internal var `lambda$509269613`: @Composable (() -> Unit) =
        {
            Text(text = "همه نواحی")
        }

    internal var `lambda$-1365195280`: @Composable (RowScope.() -> Unit) =
        {
            Text(text = "جزئیات")
        }

    internal var `lambda$924916908`: @Composable (RowScope.() -> Unit) =
        {
            Text(text = "پروفایل کامل")
        }

    internal var `lambda$1778553326`: @Composable (RowScope.() -> Unit) =
        {
            Text(text = "جزئیات ناحیه")
        }

    internal var `lambda$-304747180`: @Composable (RowScope.() -> Unit) =
        {
            Text(text = "بستن")
        }

    internal var `lambda$1854303660`: @Composable (RowScope.() -> Unit) =
        {
            Text(text = "یک‌بار")
        }

    internal var `lambda$2139883404`: @Composable (RowScope.() -> Unit) =
        {
            Text(text = "افزودن به امروز")
        }
}
