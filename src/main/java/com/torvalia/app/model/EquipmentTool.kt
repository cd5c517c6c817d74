/*
 * Describes one piece of equipment: its names, aliases, category, load type, anchor needs, where
 * it is available, the exercise variants it supports and its substitutes. Invalid combinations are
 * rejected as soon as the object is built.
 */
package com.torvalia.app.model

data class EquipmentTool(
    val stableId: String,
    val persianName: String,
    val englishName: String,
    val aliases: Set<String>,
    val category: EquipmentCategory,
    val requiredSetup: List<String>,
    val loadType: EquipmentLoadType,
    val anchorRequirements: Set<EquipmentAnchorRequirement>,
    val environment: EquipmentAvailability,
    val compatibleExerciseVariants: Set<String>,
    val substitutionOptions: List<EquipmentSubstitution>,
    val legacySelection: AvailableEquipment? = null
) {
    /**
     * Each failed require throws IllegalArgumentException, so a bad entry fails at construction.
     */
    init {
        require(stableId.isNotBlank())
        require(persianName.isNotBlank())
        require(englishName.isNotBlank())
        require(requiredSetup.isNotEmpty())
        require(anchorRequirements.isNotEmpty())
        // The alias set may be empty, but no alias may be blank.
        require(aliases.all { it.isNotBlank() })
        // A substitute may not point back to this same tool.
        require(substitutionOptions.all { it.equipmentId != stableId })
    }
}
