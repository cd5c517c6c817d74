package com.torvalia.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Kept in a top-level val so every use shares one lambda instance instead of building a new one.
 */
private val manualProfileBackLabel: @Composable RowScope.() -> Unit = {
    Text("بازگشت")
}

private val manualProfileNameQuestionLabel: @Composable () -> Unit = {
    Text("نامی که صدایتان کنیم")
}

private val manualProfileDeleteSecondGoalLabel: @Composable RowScope.() -> Unit = {
    Text("حذف هدف دوم")
}

private val manualProfileOtherEquipmentLabel: @Composable () -> Unit = {
    Text("وسایل دیگر، جداشده با ویرگول (اختیاری)")
}

private val manualProfileLimitLabel: @Composable () -> Unit = {
    Text("محدودیت یا نکته ایمنی اختیاری")
}

/**
 * Bold, unlike the other labels here, to mark the main action; the RowScope receiver fits button
 * content.
 */
private val manualProfileResumeButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "ذخیره پروفایل و ادامه انتخاب برنامه",
        fontWeight = FontWeight.Bold
    )
}
