/*
 * Lists training experience levels, each with only a display label.
 */
package com.torvalia.app.model

enum class TrainingExperience(val label: String) {
    BEGINNER("تازه‌کار"),
    INTERMEDIATE("متوسط"),
    ADVANCED("پیشرفته"),
    PRO("حرفه‌ای")
}
