/*
 * Holds one exercise variant's identity, names, legacy type, equipment, targets and nested
 * difficulty and safety data, rejecting incomplete values when constructed.
 */
package com.torvalia.app.model

/**
 * A concrete equipment way to perform an exercise family.
 */
data class ExerciseVariant(
    val stableId: String,
    val familyId: String,
    val persianName: String,
    val englishName: String,
    val legacyExerciseType: ExerciseType?,
    val equipmentOptions: List<Set<String>>,
    val targets: List<ExerciseTarget>,
    val difficulty: ExerciseVariantDifficulty,
    val safety: ExerciseVariantSafety,
) {
    init {
        require(stableId.isNotBlank())
        require(familyId.isNotBlank())
        require(persianName.isNotBlank())
        require(englishName.isNotBlank())
        require(equipmentOptions.isNotEmpty())
        // Both the option list and every set inside it must be non-empty, so emptyList() or
        // listOf(emptySet()) throws IllegalArgumentException.
        require(equipmentOptions.all { it.isNotEmpty() })
        require(targets.isNotEmpty())
    }
}
