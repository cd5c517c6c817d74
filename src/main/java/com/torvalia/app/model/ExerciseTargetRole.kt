/*
 * Grades a muscle's part in an exercise, each grade with a Persian label.
 */
package com.torvalia.app.model

enum class ExerciseTargetRole(val label: String) {
    PRIMARY("اصلی"),
    SECONDARY("کمکی"),
    STABILIZER("پایدارکننده"),
}
