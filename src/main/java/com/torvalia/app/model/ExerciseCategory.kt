/*
 * Groups exercises by movement pattern or training type, each with a display label.
 */
package com.torvalia.app.model

enum class ExerciseCategory(val label: String) {
    LEGS("پا"),
    PUSH("فشاری"),
    PULL("کششی"),
    CORE("میان‌تنه"),
    CONDITIONING("هوازی")
}
