/*
 * Enumerates fitness goals, each carrying a fixed display label string.
 */
package com.torvalia.app.model

enum class FitnessGoal(val label: String) {
    MUSCLE_GAIN("حجم عضلانی"),
    WEIGHT_GAIN("افزایش وزن"),
    STRENGTH("قدرت"),
    WEIGHT_LOSS("کاهش وزن"),
    FITNESS("آمادگی عمومی"),
    MOBILITY("تحرک"),
}
