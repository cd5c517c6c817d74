/*
 * Rejects at construction any substitution whose equipment ids are unknown to EquipmentCatalog,
 * whose substitute list is empty, or whose note is blank.
 */
package com.torvalia.app.model

data class MuscleEquipmentSubstitution(
    val unavailableEquipmentId: String,
    val substituteEquipmentIds: List<String>,
    val note: String
) {
    init {
        require(EquipmentCatalog.find(unavailableEquipmentId) != null)
        require(substituteEquipmentIds.isNotEmpty())
        require(substituteEquipmentIds.all { EquipmentCatalog.find(it) != null })
        require(note.isNotBlank())
    }
}
