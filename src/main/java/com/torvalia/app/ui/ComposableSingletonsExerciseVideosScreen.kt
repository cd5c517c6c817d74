/*
 * Keeps the fixed Persian texts of a saved-videos screen as top-level composable lambdas, so each
 * is created once and then reused. Most are RowScope extensions for button content. One is a
 * LazyItemScope item for an empty list, and two take no receiver, for a delete prompt's title and
 * body.
 */
package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val videosBackButtonText: @Composable RowScope.() -> Unit = {
    Text("بازگشت")
}

/**
 * Reads the theme's onSurfaceVariant colour during composition, so the empty-list message follows
 * the active colour scheme.
 */
internal val emptyVideosStateText: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "هنوز ویدئوی ذخیره\u200cشده\u200cای ندارید.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

internal val reviewRepetitionsText: @Composable RowScope.() -> Unit = {
    Text("بررسی تکرارها")
}

internal val deleteVideoText: @Composable RowScope.() -> Unit = {
    Text("حذف ویدئو")
}

internal val deleteText: @Composable RowScope.() -> Unit = {
    Text("حذف")
}

internal val cancelText: @Composable RowScope.() -> Unit = {
    Text("انصراف")
}

internal val deleteVideoQuestionText: @Composable () -> Unit = {
    Text("حذف ویدئو؟")
}

internal val deleteVideoWarningText: @Composable () -> Unit = {
    Text("این ویدئو از حافظه\u0654 محلی برنامه حذف می\u200cشود و قابل بازیابی نیست.")
}
