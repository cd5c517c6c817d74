/*
 * Immutable value holding one supplement's name, category, dose, timing, frequency and notes.
 */
package com.torvalia.app.data

data class AiFoodPlannerChatSupplement(
    val name: String,
    val category: String,
    val amount: Double,
    val unit: String,
    val timing: String,
    val timeOfDay: String,
    val frequency: String,
    val notes: String = ""
)
