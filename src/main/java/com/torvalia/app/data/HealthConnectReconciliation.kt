/*
 * Drops later items whose provider id was already seen, keeping each first occurrence in input
 * order.
 */
package com.torvalia.app.data

object HealthConnectReconciliation {
    fun <T> distinctByProviderId(
        items: Iterable<T>,
        providerId: (T) -> String
    ): List<T> {
        val seen = linkedSetOf<String>()
        return buildList {
            for (item in items) {
                // add returns false for a repeated id, so ids a, b, a keep only the first two
                // items.
                if (seen.add(providerId(item))) add(item)
            }
        }
    }
}
