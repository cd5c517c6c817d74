/*
 * Training-status choices, each pairing a display label with a separate identifier string.
 */
package com.torvalia.app.model

enum class CurrentTrainingStatus(val label: String, val stableId: String) {
    STARTING("تازه شروع کرده‌ام", "starting"),
    TRAINING_REGULARLY("مدتی تمرین کرده‌ام", "training_regularly"),
    RETURNING_AFTER_BREAK("بعد از وقفه برگشته‌ام", "returning_after_break")
}
