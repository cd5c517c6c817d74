package com.torvalia.app.model

enum class ShareAudience(val stableId: String) {
    // Safe default.
    PRIVATE("private"),

    // Anyone.
    PUBLIC("public"),

    // Coaches only.
    COACHES("coaches"),

    // Explicit recipient IDs. The recipient list lives in SharePolicy.
    SELECTED("selected");

    companion object {
        /**
         * Unknown, null or blank values map to PRIVATE; case and surrounding spaces are ignored.
         */
        fun fromStableId(value: String?): ShareAudience =
            entries.firstOrNull { it.stableId == value?.trim()?.lowercase() } ?: PRIVATE
    }
}
