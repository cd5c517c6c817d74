/*
 * Describes one node of a muscle hierarchy tree, linked upward by parentId and checked on
 * construction.
 */
package com.torvalia.app.model

data class MuscleHierarchyNode(
    val stableId: String,
    val parentId: String?,
    val level: MuscleHierarchyLevel,
    val label: String,
    val englishName: String,
    val latinName: String? = null,
    val broadGroup: MuscleGroup? = null,
    val views: Set<MuscleHierarchyView> = setOf(MuscleHierarchyView.BOTH),
    val order: Int,
) {
    init {
        // Ids must be lowercase ASCII letters, digits or underscores, so "Chest" or an empty id
        // throws.
        require(stableId.matches(Regex("[a-z0-9_]+")))
        require(label.isNotBlank())
        require(englishName.isNotBlank())
        require(views.isNotEmpty())
        when (level) {
            MuscleHierarchyLevel.REGION -> {
                require(broadGroup == null)
            }
            MuscleHierarchyLevel.SUBREGION -> {
                require(broadGroup == null)
            }
            MuscleHierarchyLevel.MUSCLE -> {
                // Muscles need a parent, a broad group and a Latin name, while regions and
                // subregions must lack a group.
                require(parentId != null)
                require(broadGroup != null)
                require(!latinName.isNullOrBlank())
            }
        }
    }
}
