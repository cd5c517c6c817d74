package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.torvalia.app.data.AppLanguage

private val moveDetailsBackLabel: @Composable RowScope.() -> Unit = {
    Text("بازگشت")
}

private val moveDetailsSourceLabel: @Composable RowScope.() -> Unit = {
    Text("منبع")
}

/**
 * Reads LocalAppLanguage during composition, so the label follows language changes. Any value
 * other than ENGLISH shows the Persian text.
 */
private val moveDetailsPlayGuidanceButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        if (LocalAppLanguage.current == AppLanguage.ENGLISH) {
            "🔊 Play English guidance"
        } else {
            "🔊 پخش راهنمای فارسی"
        }
    )
}
