/*
 * Pairs each supplement frequency with a stored id and display label, parsed back by fromStableId.
 */
package com.torvalia.app.model

enum class SupplementFrequency(
    val stableId: String,
    val label: String
) {
    DAILY("daily", "هر روز"),
    TRAINING_DAYS("training_days", "روزهای تمرین"),
    WEEKLY("weekly", "هفتگی"),
    AS_NEEDED("as_needed", "در صورت نیاز");

    companion object {
        fun fromStableId(value: String?): SupplementFrequency? {
            // Trimming and lowercasing let " Weekly " resolve to WEEKLY; null or unknown input
            // returns null.
            val normalized = value?.trim()?.lowercase()
            return entries.firstOrNull { it.stableId == normalized }
        }
    }
}
