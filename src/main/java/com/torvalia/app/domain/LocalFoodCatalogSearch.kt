/*
 * Filters a food list by a text query and ranks what matches. The query and every food's id, name,
 * Persian name, category and tags go through the same normalization, so case, extra spaces,
 * zero-width non-joiners and variant letters don't stop a match. Foods with a repeated id are
 * dropped, keeping the first one. The matches are sorted prefix-first, then by normalized Persian
 * name, then by id, and cut to the limit.
 */
package com.torvalia.app.domain

import com.torvalia.app.model.LocalFood
import java.util.Locale

internal object LocalFoodCatalogSearch {
    fun search(
        foods: List<LocalFood>,
        query: String,
        limit: Int = 12
    ): List<LocalFood> {
        // A zero or negative limit returns an empty list before any filtering is done.
        if (limit <= 0) return emptyList()
        val normalizedQuery = query.normalize()

        return foods
            .asSequence()
            .distinctBy { it.id }
            .filter { food ->
                normalizedQuery.isBlank() ||
                    food.searchableText().any { it.contains(normalizedQuery) }
            }
            .sortedWith(
                // Prefix matches come first, then Persian name, then id
                compareBy<LocalFood> { food ->
                    when {
                        // With a blank query every food lands in the same bucket, so the order
                        // comes only from Persian name and then id; an empty query returns the
                        // first 12 foods in that order.
                        normalizedQuery.isBlank() -> 1
                        food.searchableText().any { it.startsWith(normalizedQuery) } -> 0
                        else -> 1
                    }
                }
                    .thenBy { it.nameFa.normalize() }
                    .thenBy { it.id }
            )
            .take(limit)
            .toList()
    }

    /**
     * The filter's substring test and the sort's prefix test both check this list, so a match on a
     * tag alone is enough to include a food and to rank it first.
     */
    private fun LocalFood.searchableText(): List<String> =
        listOf(
            id.normalize(),
            name.normalize(),
            nameFa.normalize(),
            category.normalize(),
            *tags.map { it.normalize() }.toTypedArray()
        )

    // Unifies Arabic and Persian letter forms and collapses whitespace
    private fun String.normalize(): String =
        trim()
            .lowercase(Locale.ROOT)
            .replace('ي', 'ی')
            .replace('ى', 'ی')
            .replace('ك', 'ک')
            .replace('\u200C', ' ')
            .replace(Regex("\\s+"), " ")
}
