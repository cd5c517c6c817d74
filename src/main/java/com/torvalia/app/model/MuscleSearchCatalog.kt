/*
 * Runs a case-insensitive substring search over hierarchy profiles and model anatomy entries,
 * optionally limited to one region. Each candidate is reduced to one normalized text built from
 * its ids, catalog names and related labels, and the normalized query must appear in it. Profile
 * matches come before model matches, and duplicates are dropped by stable key before the limit is
 * applied.
 */
package com.torvalia.app.model

import java.util.Locale

object MuscleSearchCatalog {
    fun search(
        query: String,
        regionId: String? = null,
        limit: Int = 16,
    ): List<MuscleSearchResult> {
        // A limit of zero or less throws IllegalArgumentException.
        require(limit > 0)
        val normalizedQuery = query.normalizeForMuscleSearch()
        if (normalizedQuery.isBlank()) return emptyList()

        val profileResults = MuscleHierarchyCatalog.muscles
            .asSequence()
            .filter { profile -> regionId == null || profile.regionIdOrNull() == regionId }
            .filter { profile -> profile.searchText().contains(normalizedQuery) }
            .map(::MuscleSearchResult)

        // Each model entry is first resolved to its preferred profile so the region filter can use
        // that profile's grandparent.
        val modelResults = MuscleModelAnatomyMapping.entries
            .asSequence()
            .map { entry ->
                MuscleSearchResult(
                    profile = MuscleHierarchyCatalog.find(entry.preferredProfileId),
                    modelEntry = entry,
                )
            }
            .filter { result -> regionId == null || result.profile.regionIdOrNull() == regionId }
            .filter { result -> requireNotNull(result.modelEntry).searchText().contains(normalizedQuery) }

        // Sequences are lazy, so scanning stops once enough distinct keys are found. Model keys
        // and profile keys use different prefixes, so both kinds can appear for the same muscle.
        return (profileResults + modelResults)
            .distinctBy { it.stableKey }
            .take(limit)
            .toList()
    }

    /**
     * Adds the parent's and grandparent's labels, so a query naming a region or group also matches
     * the muscles below it.
     */
    private fun MuscleHierarchyNode.searchText(): String {
        val parent = parentId?.let(MuscleHierarchyCatalog::find)
        val grandparent = parent?.parentId?.let(MuscleHierarchyCatalog::find)
        val names = MuscleNameCatalog.forMuscle(stableId)
        return listOf(
            stableId,
            names.all.joinToString(" "),
            parent?.label,
            parent?.englishName,
            grandparent?.label,
            grandparent?.englishName,
            broadGroup?.label,
        ).filterNotNull()
            .joinToString(" ")
            .normalizeForMuscleSearch()
    }

    private fun MuscleModelEntry.searchText(): String =
        buildList {
            add(sourceGroup)
            add(displayName)
            add(englishName)
            add(side.persianLabel)
            add(side.englishLabel)
            add(broadGroup.label)
            profileIds.forEach { profileId ->
                val profile = MuscleHierarchyCatalog.find(profileId)
                add(profile.stableId)
                add(MuscleNameCatalog.forMuscle(profileId).all.joinToString(" "))
            }
        }.joinToString(" ").normalizeForMuscleSearch()

    // The region of a muscle is the grandparent node in the hierarchy.
    private fun MuscleHierarchyNode.regionIdOrNull(): String? =
        parentId
            ?.let(MuscleHierarchyCatalog::find)
            ?.parentId
            ?.let(MuscleHierarchyCatalog::find)
            ?.stableId

    /**
     * For example, "  Upper_Trap  " becomes "upper trap", so underscored ids match space-separated
     * queries.
     */
    private fun String.normalizeForMuscleSearch(): String =
        trim()
            .lowercase(Locale.ROOT)
            .replace('_', ' ')
            .replace(Regex("\\s+"), " ")
            .trim()
}
