/*
 * Holds the full descriptive content for one muscle and rejects incomplete or misplaced records
 * during construction. Display names are not stored but are read from the hierarchy and name
 * catalogs by muscleId on each access.
 */
package com.torvalia.app.model

data class MuscleProfile(
    val muscleId: String,
    val bodyRegionId: String,
    val subregionId: String,
    val location: String,
    val neighboringMuscleIds: List<String>,
    val origin: List<String>,
    val insertion: List<String>,
    val jointActions: List<MuscleJointAction>,
    val compoundMovementFunction: List<String>,
    val roles: MuscleRoleNotes,
    val commonExercises: List<MuscleExerciseReference>,
    val bodyweightAlternatives: List<MuscleExerciseReference>,
    val equipmentSubstitutions: List<MuscleEquipmentSubstitution>,
    val variations: MuscleDifficultyVariations,
    val setupSteps: List<String>,
    val executionSteps: List<String>,
    val coachingCues: List<String>,
    val commonMistakes: List<String>,
    val progressions: List<String>,
    val regressions: List<String>,
    val mobilityRecoveryNotes: List<String>,
    val safetyBoundaries: List<String>,
    val safetyWordingReviewed: Boolean,
    val sources: List<MuscleSourceReference>,
    val lastReviewed: String,
    val contentProvenance: MuscleContentProvenance
) {
    /**
     * This is a getter, so each read repeats the catalog lookup; init reads it twice.
     */
    val hierarchy: MuscleHierarchyNode
        get() = MuscleHierarchyCatalog.find(muscleId)

    val nameVariants: MuscleNameVariants
        get() = MuscleNameCatalog.forMuscle(muscleId)

    val persianName: String
        get() = hierarchy.label

    val englishName: String
        get() = hierarchy.englishName

    /**
     * Throws IllegalArgumentException when the hierarchy node has no Latin name.
     */
    val latinName: String
        get() = requireNotNull(hierarchy.latinName)

    init {
        require(hierarchy.level == MuscleHierarchyLevel.MUSCLE)
        // A profile filed under the wrong subregionId fails here even when the muscle id itself
        // exists.
        require(hierarchy.parentId == subregionId)
        require(location.isNotBlank())
        // Only the lists checked here must be non-empty; neighbors, bodyweight alternatives,
        // equipment substitutions and sources may be empty.
        require(origin.isNotEmpty())
        require(insertion.isNotEmpty())
        require(jointActions.isNotEmpty())
        require(compoundMovementFunction.isNotEmpty())
        require(commonExercises.isNotEmpty())
        require(setupSteps.isNotEmpty())
        require(executionSteps.isNotEmpty())
        require(coachingCues.isNotEmpty())
        require(commonMistakes.isNotEmpty())
        require(progressions.isNotEmpty())
        require(regressions.isNotEmpty())
        require(mobilityRecoveryNotes.isNotEmpty())
        require(safetyBoundaries.isNotEmpty())
        // Checks only the shape over the whole string, so a value with month 13 still passes.
        require(lastReviewed.matches(Regex("\\d{4}-\\d{2}-\\d{2}")))
        // Each neighbor id must resolve to an individual muscle node, so region or subregion ids
        // are refused; an empty list passes.
        neighboringMuscleIds.forEach { neighborId ->
            require(MuscleHierarchyCatalog.find(neighborId).level == MuscleHierarchyLevel.MUSCLE) {
                "Neighbor $neighborId for $muscleId is not an individual muscle node"
            }
        }
    }
}
