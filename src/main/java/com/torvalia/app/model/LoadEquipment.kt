/*
 * Pairs each kind of load equipment with a stable string id and a display label.
 */
package com.torvalia.app.model

enum class LoadEquipment(val stableId: String, val label: String) {
    NONE("none", "وزن بدن / بدون وزنه خارجی"),
    DUMBBELL("dumbbell", "دمبل / وزنه دستی"),
    BARBELL("barbell", "هالتر"),
    KETTLEBELL("kettlebell", "کتل‌بل"),
    MACHINE("machine", "دستگاه"),
    BAND("band", "کش"),
    OTHER("other", "سایر وزنه‌های خارجی");

    companion object {
        /**
         * Any value matching no entry's stableId, such as "rope", yields OTHER instead of
         * throwing.
         */
        fun fromStableId(value: String): LoadEquipment =
            entries.firstOrNull { it.stableId == value } ?: OTHER
    }
}
