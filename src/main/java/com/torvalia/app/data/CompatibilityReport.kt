/*
 * Pairs a compatibility verdict with the problem messages that explain it.
 */
package com.torvalia.app.data

data class CompatibilityReport(
    val isCompatible: Boolean,
    val problems: List<String>,
)
