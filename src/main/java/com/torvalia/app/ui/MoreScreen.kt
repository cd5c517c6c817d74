package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * The LazyItemScope receiver lets these titles be passed directly as lazy-list item content.
 */
private val moreAccountSectionTitle: @Composable LazyItemScope.() -> Unit = {
    MoreSectionTitle("برنامه و حساب")
}

private val moreProgressSectionTitle: @Composable LazyItemScope.() -> Unit = {
    MoreSectionTitle("پیگیری و گزارش")
}

private val moreToolsSectionTitle: @Composable LazyItemScope.() -> Unit = {
    MoreSectionTitle("ابزارها و راهنما")
}

/**
 * RowScope, not LazyItemScope, so this one fits button content.
 */
private val moreBackLabel: @Composable RowScope.() -> Unit = {
    Text("بازگشت")
}
