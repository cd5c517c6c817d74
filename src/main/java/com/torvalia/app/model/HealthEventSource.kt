/*
 * Event origins, each with a lowercase string id, resolved from text by fromStableId.
 */
package com.torvalia.app.model

import java.util.Locale

enum class HealthEventSource(val stableId: String) {
    MANUAL("manual"),
    ASSISTANT_TEXT("assistant_text"),
    HEALTH_CONNECT("health_connect"),
    IMPORTED("imported");

    companion object {
        /**
         * Input is trimmed and lowercased first, so " HEALTH_CONNECT" matches HEALTH_CONNECT,
         * while null or unmatched input returns null.
         */
        fun fromStableId(value: String?): HealthEventSource? =
            entries.find { it.stableId == value?.trim()?.lowercase(Locale.ROOT) }
    }
}
