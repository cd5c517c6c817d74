/*
 * Three difficulty tiers, each carrying a Persian display label.
 */
package com.torvalia.app.model

enum class ExerciseDifficultyLevel(val label: String) {
    BEGINNER("مبتدی"),
    INTERMEDIATE("متوسط"),
    ADVANCED("پیشرفته")
}
