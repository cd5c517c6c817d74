/*
 * Describes one muscle group of the model with its side and its linked profiles. The init block
 * rejects blank names, an empty link list and repeated profile ids, so preferredProfileId, which
 * is the first link's id, cannot fail.
 */
package com.torvalia.app.model

data class MuscleModelEntry(
    val sourceGroup: String,
    val side: MuscleModelSide,
    val englishName: String,
    val broadGroup: MuscleGroup,
    val profileLinks: List<MuscleModelProfileLink>,
) {
    init {
        require(sourceGroup.isNotBlank())
        require(englishName.isNotBlank())
        require(profileLinks.isNotEmpty())
        require(profileLinks.map { it.profileId }.distinct().size == profileLinks.size)
    }

    val profileIds: Set<String>
        get() = profileLinks.mapTo(LinkedHashSet()) { it.profileId }

    val preferredProfileId: String
        get() = profileLinks.first().profileId

    /**
     * RIGHT with englishName "Soleus" gives "Right Soleus", while MIDLINE names carry no prefix.
     */
    val displayName: String
        get() = if (side == MuscleModelSide.MIDLINE) {
            englishName
        } else {
            "${side.englishLabel} $englishName"
        }
}
