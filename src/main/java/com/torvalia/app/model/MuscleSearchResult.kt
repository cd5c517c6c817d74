/*
 * Pairs a matched profile with an optional model entry, whose source group, when present, takes
 * precedence for both the key and the highlight.
 */
package com.torvalia.app.model

data class MuscleSearchResult(
    val profile: MuscleHierarchyNode,
    val modelEntry: MuscleModelEntry? = null,
) {
    val stableKey: String
        get() = modelEntry?.sourceGroup?.let { "model:$it" } ?: "profile:${profile.stableId}"

    val highlightedSourceGroup: String
        get() = modelEntry?.sourceGroup
            ?: MuscleModelAnatomyMapping.preferredSourceGroupForDetailId(profile.stableId).orEmpty()
}
