/*
 * Records who may see a shared item: an audience, plus a set of recipient ids used only by
 * SELECTED. The init block caps the set, checks each id's format and ties a non-empty set to
 * SELECTED. The selected() factory cleans raw input first so those checks are not tripped.
 * canBeViewedBy grants access only for PUBLIC or for a listed viewer.
 */
package com.torvalia.app.model

data class SharePolicy(
    val audience: ShareAudience = ShareAudience.PRIVATE,
    val recipientIds: Set<String> = emptySet(),
) {
    init {
        require(recipientIds.size <= MAX_RECIPIENTS)
        require(recipientIds.all { it.matches(RECIPIENT_ID_PATTERN) })
        // Taken together, these two checks mean a non-empty recipient set exists exactly when the
        // audience is SELECTED.
        require(audience == ShareAudience.SELECTED || recipientIds.isEmpty())
        require(audience != ShareAudience.SELECTED || recipientIds.isNotEmpty())
    }

    fun canBeViewedBy(
        viewerId: String?,
        // Not consulted by any audience.
        publicVisitor: Boolean = false,
    ): Boolean = when (audience) {
        // PRIVATE never grants access through this method.
        ShareAudience.PRIVATE -> false
        ShareAudience.PUBLIC -> true
        // Coach access is not granted through this method.
        ShareAudience.COACHES -> false
        // A null viewer never matches.
        ShareAudience.SELECTED -> viewerId != null && viewerId in recipientIds
    }

    val label: String
        get() = when (audience) {
            ShareAudience.PRIVATE -> "Private"
            ShareAudience.PUBLIC -> "Public page"
            ShareAudience.COACHES -> "WellO coaches"
            ShareAudience.SELECTED -> "Selected people (${recipientIds.size})"
        }

    companion object {
        const val MAX_RECIPIENTS = 50
        private val RECIPIENT_ID_PATTERN = Regex("[A-Za-z0-9_-]{1,100}")

        fun privateOnly() = SharePolicy()

        fun public_() = SharePolicy(ShareAudience.PUBLIC)

        fun coaches() = SharePolicy(ShareAudience.COACHES)

        /**
         * Each id is trimmed, ids that fail the pattern are dropped and duplicates collapse; for
         * example, [" a1 ", "a1", "bad id"] becomes {"a1"}.
         */
        fun selected(ids: Iterable<String>): SharePolicy {
            val cleaned = ids
                .map { it.trim() }
                .filter { it.matches(RECIPIENT_ID_PATTERN) }
                .toSet()
            // When no id survives, this returns PRIVATE instead of a SELECTED policy that init
            // would reject.
            return if (cleaned.isEmpty()) {
                privateOnly()
            } else {
                // Only the first MAX_RECIPIENTS ids in input order are kept, so the size check
                // cannot throw.
                SharePolicy(ShareAudience.SELECTED, cleaned.take(MAX_RECIPIENTS).toSet())
            }
        }
    }
}
