/*
 * One key/value entry of a health event, checked in init. Keys must be lowercase identifiers,
 * values must be non-blank and length-bounded, and a unit, when present, must be non-blank and
 * short.
 */
package com.torvalia.app.model

data class HealthEventField(
    val key: String,
    val value: String,
    val unit: String? = null,
) {
    init {
        require(FIELD_KEY_PATTERN.matches(key)) { "Invalid health event field key" }
        require(value.isNotBlank() && value.length <= MAX_VALUE_LENGTH) {
            "Health event field value is required and bounded"
        }
        unit?.let { require(it.isNotBlank() && it.length <= MAX_UNIT_LENGTH) { "Health event field unit is invalid" } }
    }

    private companion object {
        const val MAX_VALUE_LENGTH = 500
        const val MAX_UNIT_LENGTH = 32
        /**
         * A key starts with a lowercase letter and is at most 64 characters long.
         */
        val FIELD_KEY_PATTERN = Regex("[a-z][a-z0-9_.-]{0,63}")
    }
}
