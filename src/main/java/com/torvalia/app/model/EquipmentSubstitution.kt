/*
 * Points to a replacement tool, optionally to a specific exercise variant, with a note.
 */
package com.torvalia.app.model

data class EquipmentSubstitution(
    val equipmentId: String,
    val exerciseVariantId: String? = null,
    val note: String
)
