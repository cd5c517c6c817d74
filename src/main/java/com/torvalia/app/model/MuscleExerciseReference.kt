/*
 * Describes an exercise's name, equipment list and note.
 */
package com.torvalia.app.model

data class MuscleExerciseReference(
    val name: String,
    val equipment: List<String>,
    val note: String,
) {
    /**
     * Blank text or no equipment throws IllegalArgumentException.
     */
    init {
        require(name.isNotBlank())
        require(equipment.isNotEmpty())
        require(note.isNotBlank())
    }
}
