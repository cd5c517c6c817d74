package com.torvalia.app.ui

data class WgerExerciseImageAsset(
    val startDrawableRes: Int,
    val endDrawableRes: Int?,
    val sourceId: Int?,
    val sourceName: String,
    val author: String,
    val license: String,
    val sourceUrl: String,
    val arePhases: Boolean = true
) {
    /**
     * arePhases decides which labels apply to startDrawableRes and endDrawableRes. endDrawableRes
     * is nullable, and secondLabel ignores that.
     */
    val firstLabel: String get() = if (arePhases) "شروع" else "نمونه ۱"
    val secondLabel: String get() = if (arePhases) "پایان" else "نمونه ۲"
}
