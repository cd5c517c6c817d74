/*
 * Holds the descriptive text for a muscle group. Construction throws IllegalArgumentException if
 * any text field is blank or any list is empty, so code reading an instance can rely on every
 * field having content.
 */
package com.torvalia.app.model

data class MuscleDetails(
    val muscle: MuscleGroup,
    val englishName: String,
    val region: String,
    val overview: String,
    val primaryFunctions: List<String>,
    val movementPatterns: List<String>,
    val coachingCues: List<String>,
    val commonErrors: List<String>,
    val recoveryNote: String
) {
    init {
        require(englishName.isNotBlank())
        require(region.isNotBlank())
        require(overview.isNotBlank())
        require(primaryFunctions.isNotEmpty())
        require(movementPatterns.isNotEmpty())
        require(coachingCues.isNotEmpty())
        require(commonErrors.isNotEmpty())
        require(recoveryNote.isNotBlank())
    }
}
