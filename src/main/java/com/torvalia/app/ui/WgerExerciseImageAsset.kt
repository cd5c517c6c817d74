package com.torvalia.app.ui

data class WgerExerciseImageAsset(
    val first: Int,
    val second: Int?,
    val wgerExerciseId: Int?,
    val sourceName: String,
    val sourceAuthor: String,
    val licenseLabel: String,
    val sourceUrl: String,
    val arePhases: Boolean = true
) {
    /**
     * arePhases decides which labels apply to first and second. second is nullable, and
     * secondLabel ignores that.
     */
    val firstLabel: String get() = if (arePhases) "شروع" else "نمونه ۱"
    val secondLabel: String get() = if (arePhases) "پایان" else "نمونه ۲"
}
