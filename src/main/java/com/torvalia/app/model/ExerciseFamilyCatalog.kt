/*
 * Lists the known exercise families, only row now. find throws IllegalStateException for an
 * unknown stableId.
 */
package com.torvalia.app.model

object ExerciseFamilyCatalog {
    val row = ExerciseFamily(
        stableId = "row",
        persianName = "روئینگ",
        englishName = "Row",
    )

    val all = listOf(row)

    fun find(stableId: String): ExerciseFamily =
        all.firstOrNull { it.stableId == stableId } ?: error("Unknown exercise family: $stableId")
}
