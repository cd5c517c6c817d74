/*
 * Pairs a manifest with its vector entries and gathers structural problems as messages instead of
 * throwing, so a caller can reject an index with every fault listed.
 */
package com.torvalia.app.data

data class LocalSemanticIndex(
    val manifest: LocalSemanticIndexManifest,
    val entries: List<LocalSemanticVectorEntry>,
) {
    fun validationErrors(): List<String> = buildList {
        if (entries.isEmpty()) add("semantic index must contain entries")
        if (entries.size > MAX_ENTRIES) add("semantic index contains too many entries")
        // Counts each entryId; a single message is added however many IDs repeat.
        if (entries.groupingBy(LocalSemanticVectorEntry::entryId).eachCount().any { it.value > 1 }) {
            add("duplicate semantic entry IDs")
        }
        entries.forEach { entry ->
            if (entry.vector.size != manifest.dimension) {
                add("semantic entry ${entry.entryId} has the wrong dimension")
            }
        }
    }

    companion object {
        const val MAX_ENTRIES = 5_000
    }
}
