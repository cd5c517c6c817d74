/*
 * Pairs each load scope with a stable id and a label, and fromStableId returns TOTAL for any
 * unmatched id.
 */
package com.torvalia.app.model

enum class LoadScope(val stableId: String, val label: String) {
    TOTAL("total", "وزنه کل"),
    EACH_HAND("each_hand", "به‌ازای هر دست / سمت");

    companion object {
        fun fromStableId(value: String): LoadScope =
            entries.firstOrNull { it.stableId == value } ?: TOTAL
    }
}
